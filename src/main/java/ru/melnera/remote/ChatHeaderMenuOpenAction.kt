package ru.melnera.remote

/**
 * Ids 0, 2, 3 and 4 each pass a fixed value; any other id passes "reject", so no id is left unhandled.
 */
internal class ChatHeaderMenuOpenAction(
    private val id: Int,
    private val onMenuOpen: (Any?) -> Unit
) : () -> Unit
{
    override fun invoke()
    {
        // One shared action class; the id selects the value handed to the callback
        when (id) {
            0 -> onMenuOpen(true)
            2 -> onMenuOpen(false)
            3 -> onMenuOpen("once")
            4 -> onMenuOpen("always")
            else -> onMenuOpen("reject")
        }
    }
}

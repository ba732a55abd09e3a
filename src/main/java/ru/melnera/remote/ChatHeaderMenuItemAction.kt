/*
 * Closes the menu by passing false, then runs the wrapped handler, in that order.
 */
package ru.melnera.remote

internal class ChatHeaderMenuItemAction(
    private val onMenuOpen: (Boolean) -> Unit,
    private val onSessions: () -> Unit
) : () -> Unit
{
    override fun invoke()
    {
        onMenuOpen(false)
        onSessions()
    }
}

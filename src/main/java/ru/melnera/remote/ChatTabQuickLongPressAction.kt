package ru.melnera.remote

/**
 * Binds one button to the handler so it fits a no-argument callback.
 */
internal class ChatTabQuickLongPressAction(
    private val onQuickLongPress: (ru.melnera.remote.QuickButton) -> Unit,
    private val it: ru.melnera.remote.QuickButton,
) : () -> Unit {
    override fun invoke() {
        onQuickLongPress(it)
    }
}

/*
 * Binds one quick button to the long-press callback so it can be used as an argument-free action.
 */
package ru.melnera.remote

internal class ChatTabQuickLongPressAction(
    private val onQuickLongPress: (QuickButton) -> Unit,
    private val button: QuickButton,
) : () -> Unit {
    override fun invoke() {
        onQuickLongPress(button)
    }
}

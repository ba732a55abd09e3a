package ru.melnera.remote

import androidx.compose.runtime.MutableState

// Closes the message menu before running the chosen action.
internal class MenuCopyCallback(
    private val onCopy: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Closing first means the menu is already hidden even if the action throws.
        menu.value = false
        onCopy()
    }
}

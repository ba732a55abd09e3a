package ru.melnera.remote

import androidx.compose.runtime.Composable

class QualityOrKeyboardSheet (
    private val remote: RemoteClient,
    private val onClose: () -> Unit,
    // 0 shows the quality sheet, anything else the keyboard sheet
    private val variant: Int,
) {

    @Composable
    operator fun invoke() {
        // Only variant 0 gives the quality sheet, so any unknown value falls through to the
        // keyboard sheet.
        when (variant) {
            0 -> QualitySheet(remote, onClose)
            else -> KeyboardSheet(remote, onClose)
        }
    }
}

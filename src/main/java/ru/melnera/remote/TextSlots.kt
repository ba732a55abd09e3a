/*
 * Factories that capture a fixed string and return a composable slot lambda, for parameters such
 * as dialog titles and labels that take content instead of text. The variants differ only in
 * colour, style or font size.
 */
package ru.melnera.remote

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// Title of the dialog that confirms deleting a session.
internal val deleteSessionTitle: @Composable () -> Unit = plainText("Удалить сессию?")

internal fun plainText(text: String): @Composable () -> Unit = {
    Text(text = text)
}

internal fun mediumLabelText(text: String): @Composable () -> Unit = {
    Text(text = text, style = MaterialTheme.typography.labelMedium)
}

// Shows nothing while the hint is empty.
internal fun faintHintText(text: String): @Composable () -> Unit = {
    if (text.isNotEmpty()) {
        // Faint colour with body-medium style sets the hint apart from regular text.
        Text(text = text, color = ZColor.Faint, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * A 12sp size is set directly instead of taking a theme typography style.
 */
internal fun smallText(text: String): @Composable () -> Unit = {
    Text(text = text, fontSize = 12.sp)
}

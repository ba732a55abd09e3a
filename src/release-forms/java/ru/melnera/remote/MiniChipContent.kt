/*
 * Draws a compact pill-shaped text button with a fixed 36dp height and a single-line small label,
 * forwarding taps to the caller's handler.
 */
package ru.melnera.remote

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun MiniChip(text: String, onClick: () -> Unit) {
    // A 30dp corner radius exceeds half of the 36dp height, so both ends render fully rounded.
    val chipShape = RoundedCornerShape(30.dp)
    TextButton(
        onClick = onClick,
        shape = chipShape,
        modifier = Modifier.height(36.dp),
    ) {
        // maxLines = 1 keeps long labels from growing the fixed-height chip; excess text is
        // clipped by default.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

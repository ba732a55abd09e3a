/*
 * Draws a key button's text label in one of four styles picked by the integer variant, as a
 * composable called like a function. Only the label and the variant are held, so the same instance
 * draws the same label on each recomposition.
 */
package ru.melnera.remote

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class KeyButtonContent (
    private val label: String,
    // Picks which label style is drawn
    private val variant: Int,
) {

    /**
     * The no-argument form uses variant 1, which draws the label with Text defaults only.
     */
    constructor() : this("Удалить", 1)

    @Composable
    operator fun invoke() {
        when (variant) {
            // Variant 0 limits the label to one line and sets the small label style's size to
            // 11sp.
            0 -> {
                Text(
                    text = label,
                    fontSize = 11.sp,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            1 -> {
                Text(
                    text = label,
                )
            }
            2 -> {
                Text(
                    modifier = Modifier.padding(
                        start = 0.dp,
                        top = 10.dp,
                        end = 0.dp,
                        bottom = 2.dp,
                    ),
                    text = label,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            else -> {
                // Any variant above 2, or a negative one, gets this large accent-colored label.
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelLarge,
                    color = ZColor.Accent,
                )
            }
        }
    }
}

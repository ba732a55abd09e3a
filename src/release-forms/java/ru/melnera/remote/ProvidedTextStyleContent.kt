/*
 * Captures a color, a text style and a nested content block. On each call it runs
 * ProvideContentColorTextStyle with them again, so the same content is wrapped once more.
 */
package ru.melnera.remote

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

internal class ProvidedTextStyleContent(
    private val baseColor: Color,
    private val style: TextStyle,
    private val content: (Composer, Int) -> Unit,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        val composer = p1
        // Bit 0 is set and the other captured flag bits are kept.
        val tmp0_changedFlags = updateChangedFlags(changed or 0b0000_0001)
        ProvideContentColorTextStyle(baseColor, style, content, composer, tmp0_changedFlags)
    }
}

/*
 * Keeps a styled text run with its color, text style and link callback. On each call it renders
 * that run once more through TextBlock, using the Composer it is given.
 */
package ru.melnera.remote

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle

internal class TextBlockContent(
    private val content: AnnotatedString,
    private val baseColor: Color,
    private val style: TextStyle,
    private val onLink: (String) -> Unit,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        val composer = p1
        // The lowest flag bit is forced on before updateChangedFlags processes the captured value.
        val tmp0_changedFlags = updateChangedFlags(changed or 0b0000_0001)
        TextBlock(content, baseColor, style, onLink, composer, tmp0_changedFlags)
    }
}

/*
 * Keeps the raw markdown text, the modifier and the color. Each time it is invoked with a
 * Composer, it calls MarkdownMessage with those same values.
 */
package ru.melnera.remote

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal class MarkdownMessageContent(
    private val text: String,
    private val modifier: Modifier,
    private val baseColor: Color,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        val composer = p1
        // The captured flags gain bit 0 before updateChangedFlags adjusts them.
        val tmp0_changedFlags = updateChangedFlags(changed or 0b0000_0001)
        MarkdownMessage(text, modifier, baseColor, composer, tmp0_changedFlags)
    }
}

/*
 * Holds one table cell's styled text, its color, a header flag and a link callback. Whenever it is
 * invoked with a Composer, it calls TableCell with them and forwards the header flag unchanged.
 */
package ru.melnera.remote

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString

internal class TableCellContent(
    private val content: AnnotatedString,
    private val baseColor: Color,
    private val header: Boolean,
    private val onLink: (String) -> Unit,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        val composer = p1
        // The captured flags get bit 0 set and then go through updateChangedFlags.
        val tmp0_changedFlags = updateChangedFlags(changed or 0b0000_0001)
        TableCell(content, baseColor, header, onLink, composer, tmp0_changedFlags)
    }
}

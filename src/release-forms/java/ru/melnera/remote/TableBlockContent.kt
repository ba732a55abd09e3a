/*
 * Binds a parsed markdown table, its color and its link callback into a function that takes a
 * Composer. Calling it draws the table again through TableBlock.
 */
package ru.melnera.remote

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color

internal class TableBlockContent(
    private val table: MdBlock.Table,
    private val baseColor: Color,
    private val onLink: (String) -> Unit,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        val composer = p1
        // The changed flags are passed on with their lowest bit forced on.
        val tmp0_changedFlags = updateChangedFlags(changed or 0b0000_0001)
        TableBlock(table, baseColor, onLink, composer, tmp0_changedFlags)
    }
}

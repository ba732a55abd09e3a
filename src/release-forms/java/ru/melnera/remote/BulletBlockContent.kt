/*
 * Stores a bullet block, its color and its link callback. Each time it is called with a Composer,
 * it renders that block again through BulletBlock.
 */
package ru.melnera.remote

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color

internal class BulletBlockContent(
    private val bullets: MdBlock.Bullets,
    private val baseColor: Color,
    private val onLink: (String) -> Unit,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        val composer = p1
        // Bit 0 of the captured flags is forced on, and updateChangedFlags handles the rest.
        val tmp0_changedFlags = updateChangedFlags(changed or 0b0000_0001)
        BulletBlock(bullets, baseColor, onLink, composer, tmp0_changedFlags)
    }
}

/*
 * Stores a KeyBar call's remote and flags, then draws KeyBar again with the given Composer,
 * setting bit 0 of the flags.
 */
package ru.melnera.remote

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

class KeyBarRestart(
    private val remote: RemoteClient,
    private val changed: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(c: Composer, unused: Int) {
        KeyBar(remote, c, updateChangedFlags(changed or 1))
    }
}

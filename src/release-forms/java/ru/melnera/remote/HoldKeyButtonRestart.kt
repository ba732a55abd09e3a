/*
 * Stores the arguments of one HoldKeyButton call so that invoking it with a Composer draws the
 * same button again with those arguments.
 */
package ru.melnera.remote

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

class HoldKeyButtonRestart(
    private val remote: RemoteClient,
    private val virtualKey: Int,
    private val icon: ImageVector,
    private val label: String,
    private val enabled: Boolean,
    private val modifier: Modifier,
    private val changed: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(c: Composer, unused: Int) {
        // The Int argument of invoke is ignored. The stored flags get bit 0 set before
        // updateChangedFlags, and the result is passed on.
        HoldKeyButton(remote, virtualKey, icon, label, enabled, modifier, c, updateChangedFlags(changed or 1))
    }
}

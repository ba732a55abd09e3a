/*
 * Keeps every argument of one ZAppBar call so the composition can restart it. invoke replays the
 * call with the same title, status color, flags and click handlers. It ignores its own changed
 * argument and passes the stored changedFlags, with bit 0 ORed in, through updateChangedFlags.
 */
package ru.melnera.remote

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import kotlin.jvm.internal.Lambda

class ZAppBarLambda(
    private val title: String,
    private val subtitle: String?,
    private val statusColor: Long,
    private val showBack: Boolean,
    private val updateAvailable: Boolean,
    private val hasErrors: Boolean,
    private val onUpdateClick: MainActivityRemoteApp24Lambda,
    private val onLogClick: () -> Unit,
    private val onSettingsClick: () -> Unit,
    private val onBack: () -> Unit,
    private val changedFlags: Int
) : Function2<ComposerImpl, Int, Unit>, Lambda<Unit>(2) {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        // A stored changedFlags of 0 reaches ZAppBar as updateChangedFlags(1).
        ZAppBar(
            title,
            subtitle,
            statusColor,
            showBack,
            updateAvailable,
            hasErrors,
            onUpdateClick,
            onLogClick,
            onSettingsClick,
            onBack,
            composer,
            Updater.updateChangedFlags(changedFlags or 0x1)
        )
    }
}

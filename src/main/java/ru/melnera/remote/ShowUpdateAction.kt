package ru.melnera.remote

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

// Starts an update check unless one is ready or running, then shows the update dialog.
class ShowUpdateAction(
    val updateReady: Boolean,
    val updater: Updater,
    val updateUrl: String,
    val showUpdate: MutableState<Boolean>,
) : Lambda<Unit>(0), Function0<Unit> {

    /**
     * A new cloud check starts only when no update is ready and none is being checked; the dialog
     * is shown either way.
     */
    override fun invoke() {
        if (!updateReady) {
            if (updater.state !is UpdateState.Checking) {
                updater.checkCloud(updateUrl, false)
            }
        }
        showUpdate.value = true
    }
}

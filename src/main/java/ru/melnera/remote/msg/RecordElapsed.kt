/*
 * Polls the clock every 100 ms and publishes the time since the call began while a recording is
 * active.
 */
package ru.melnera.remote.msg

import androidx.camera.video.Recording
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Tick elapsed time; auto-stop at one minute.
internal suspend fun trackElapsed(active: androidx.compose.runtime.State<Recording?>, elapsedMs: MutableState<Long>) {
    // With no recording, the counter resets so the display shows zero.
    if (active.value == null) {
        elapsedMs.value = 0L
        return
    }
    val start = System.currentTimeMillis()
    while (true) {
        elapsedMs.value = System.currentTimeMillis() - start
        if (elapsedMs.value >= 60_000L) {
            // The loop ends after closing rather than waiting for active to clear.
            active.value?.close()
            return
        }
        delay(100)
    }
}

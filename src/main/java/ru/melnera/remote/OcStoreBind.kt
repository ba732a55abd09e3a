/*
 * Refreshes all data, connects events, then restarts the watchdog coroutine.
 */
package ru.melnera.remote

import kotlinx.coroutines.launch

internal suspend fun OcStore.runBind() {
    refreshAll()
    connectEvents()
    sessionsJob?.cancel()
    sessionsJob = scope.launch { startWatchdog() }
}

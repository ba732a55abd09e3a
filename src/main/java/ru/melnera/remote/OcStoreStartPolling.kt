package ru.melnera.remote

import kotlinx.coroutines.delay

internal suspend fun OcStore.pollWhileBusy() {
    if (!busy) return
    delay(1500); var tick = 1; refreshStatus()
    while (busy) {
        // Messages, requests and todos are refreshed on every second tick only
        if (tick % 2 == 0) { refreshMessages(); refreshRequests(); refreshTodos() }
        // Re-check so a finished run skips another 1500 ms wait.
        if (!busy) return
        delay(1500); tick++; refreshStatus()
    }
}

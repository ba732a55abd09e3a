package ru.melnera.remote

import kotlinx.coroutines.delay

suspend fun OcStore.startWatchdog() {
    // The first reload comes after 15 s; the loop ends once started is false.
    while (started) {
        delay(15000)
        // Failures are ignored; the next tick retries
        try {
            loadSessions()
        } catch (ignored: Throwable) {}
    }
}

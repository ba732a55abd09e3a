/*
 * Waits 2.5 seconds, then reconnects events if the store is still started.
 */
package ru.melnera.remote

import kotlinx.coroutines.delay

internal suspend fun OcStore.reconnectAfterClose() {
    delay(2500)
    if (started) {
        connectEvents()
    }
}

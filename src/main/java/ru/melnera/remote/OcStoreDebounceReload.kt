/*
 * Waits the given delay, then runs the block, swallowing any failure.
 */
package ru.melnera.remote

import kotlinx.coroutines.delay

internal suspend fun OcStore.delayedReload(delayMs: Long, block: suspend () -> Unit) {
    delay(delayMs)
    runCatching { block() }
}

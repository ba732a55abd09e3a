/*
 * Sets busy, fetches the box volume into status or the failure message into error, and clears busy
 * even when the call fails.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState

suspend fun smartHomeLoadVolume(
    busy: MutableState<Boolean>,
    api: AgentApi,
    status: MutableState<Any?>,
    error: MutableState<Any?>,
) {
    setBusy(busy, true)
    runCatching { api.boxVolume() }
        .onSuccess { status.value = it }
        .onFailure { error.value = it.message }
    setBusy(busy, false)
}

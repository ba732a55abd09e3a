package ru.melnera.remote

import androidx.compose.runtime.MutableState

suspend fun smartHomeVolumeUp(
    busy: MutableState<Boolean>,
    api: AgentApi,
    status: MutableState<Any?>,
    error: MutableState<Any?>,
) {
    // Step of +1; the volume change itself is done by smartHomeTabChangeVolume.
    smartHomeTabChangeVolume(busy, api, status, error, 1)
}

package ru.melnera.remote

import androidx.compose.runtime.MutableState

suspend fun smartHomeVolumeUp(
    busy: MutableState<Boolean>,
    api: AgentApi,
    status: MutableState<BoxStatus?>,
    error: MutableState<String?>,
) {
    // Step of +1; the volume change itself is done by changeVolume.
    changeVolume(busy, api, status, error, 1)
}

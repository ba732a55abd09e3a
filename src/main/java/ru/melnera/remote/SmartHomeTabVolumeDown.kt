/*
 * Lowers the volume by one step by calling changeVolume with -1 and the shared busy, status and
 * error states.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState

internal suspend fun smartHomeTabVolumeDown(
    busyState: MutableState<Boolean>,
    api: AgentApi,
    statusState: MutableState<BoxStatus?>,
    errorState: MutableState<String?>,
) {
    changeVolume(busyState, api, statusState, errorState, -1)
}

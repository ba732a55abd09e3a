/*
 * Polls box status: it refreshes once at once, then every five seconds without end. The loop stops
 * only when the calling coroutine is cancelled, which the delay observes.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Refreshes box status right away, then every 5 s. */
internal suspend fun smartHomeTabRefreshLoop(
    api: AgentApi,
    statusState: MutableState<BoxStatus?>,
    errorState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
) {
    refresh(statusState, errorState, loadingState, api)
    while (true) {
        delay(5_000)
        refresh(statusState, errorState, loadingState, api)
    }
}

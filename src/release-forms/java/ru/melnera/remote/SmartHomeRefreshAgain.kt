/*
 * Re-runs the tab refresh by delegating to smartHomeTabRefresh with the same status, error and
 * loading states and API.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState

suspend fun smartHomeRefreshAgain(
    status: MutableState<Any?>,
    error: MutableState<Any?>,
    loading: MutableState<Boolean>,
    api: AgentApi,
) {
    smartHomeTabRefresh(status, error, loading, api)
}

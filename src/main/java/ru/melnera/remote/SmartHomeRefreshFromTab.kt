/*
 * Delegates a tab refresh to refresh, passing the status, error and loading states and the API
 * through unchanged.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState

suspend fun smartHomeRefreshFromTab(
    status: MutableState<BoxStatus?>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    api: AgentApi,
) {
    refresh(status, error, loading, api)
}

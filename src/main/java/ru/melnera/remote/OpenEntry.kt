package ru.melnera.remote

import androidx.compose.runtime.MutableState

private suspend fun openEntry(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    listing: MutableState<Listing?>,
    remote: String,
    api: AgentApi
) {
    // Opening an entry means reloading the listing at that remote path.
    reload(loading, error, listing, remote, api)
}

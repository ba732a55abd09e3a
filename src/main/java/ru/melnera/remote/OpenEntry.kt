package ru.melnera.remote

import androidx.compose.runtime.MutableState

suspend fun openEntry(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    listing: MutableState<RemoteListing?>,
    remote: String,
    api: AgentApi
) {
    // Opening an entry means reloading the listing at that remote path.
    reload(loading, error, listing, remote, api)
}

/** Loads the PC's folder at [remote] into [listing]; a failure keeps the last listing and says why. */
suspend fun reload(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    listing: MutableState<RemoteListing?>,
    remote: String,
    api: AgentApi
) {
    loading.value = true
    runCatching { api.listing(remote) }
        .onSuccess { listing.value = it; error.value = null }
        .onFailure { error.value = it.message ?: "Нет связи с ПК" }
    loading.value = false
}

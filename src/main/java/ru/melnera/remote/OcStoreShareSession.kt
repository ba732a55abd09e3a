package ru.melnera.remote

import org.json.JSONObject

suspend fun OcStore.shareSession(session: OcSession, onShared: (String) -> Unit) {
    try {
        val raw = api.post("/session/${session.id}/share", "{}")
        // The shared session comes back with its link in share.url.
        val url = JSONObject(raw).optJSONObject("share")?.optString("url").orEmpty()
        // A missing link gives an empty string, so a toast replaces the callback.
        if (url.isNotEmpty()) onShared(url) else toast = "Ссылка не получена"
    } catch (e: Throwable) {
        fail(e)
    }
}

package ru.melnera.remote

import org.json.JSONObject

suspend fun OcStore.shareSession(session: OcSession, onShared: (String) -> Unit) {
    try {
        val raw = api.post("/session/${session.id}/share", "{}")
        val url = JSONObject(raw).optString("url")
        // optString gives an empty string when url is missing, so a toast replaces the callback.
        if (url.isNotEmpty()) onShared(url) else setToast("Ссылка не получена")
    } catch (e: Throwable) {
        fail(e)
    }
}

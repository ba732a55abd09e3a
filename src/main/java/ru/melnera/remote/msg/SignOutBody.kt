package ru.melnera.remote.msg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Revokes [previous] (or the current/stored token) with a best-effort POST
 *  `/api/logout`; any failure is swallowed. Network never runs on the main thread. */
suspend fun MsgStore.signOutBody(previous: String?) {
    withContext(Dispatchers.IO) {
        // An explicit previous token wins over the current one; with neither, no request is made.
        val tok = previous ?: api.getToken() ?: return@withContext
        // Every failure is dropped here; the caller never sees an error.
        runCatching {
            api.execute(
                Request.Builder()
                    .url(MsgApi.url("/api/logout"))
                    .header("Authorization", "Bearer $tok")
                    .post("{}".toRequestBody(MsgApi.JSON))
                    .build(),
                tok,
                false
            )
        }
    }
}

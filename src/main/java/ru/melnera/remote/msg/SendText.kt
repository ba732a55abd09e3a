/*
 * Sends a text message on the IO dispatcher, records the returned message locally, and keeps any
 * failure text in error.
 */
package ru.melnera.remote.msg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MsgStore.sendText(dialogId: Long, body: String) {
    try {
        val sent = withContext(Dispatchers.IO) { api.send(dialogId, "text", body, null) }
        append(dialogId, sent); touch(dialogId, sent)
    } catch (e: Exception) {
        error = e.message
    }
}

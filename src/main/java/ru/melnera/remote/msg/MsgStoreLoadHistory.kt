/*
 * Replaces history with a dialog's messages from the admin endpoint. A failed request leaves
 * history unchanged and sets error.
 */
package ru.melnera.remote.msg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MsgStore.loadHistory(dialogId: Long) {
    try {
        val list = withContext(Dispatchers.IO) {
            MsgApi.list(api.call("GET", "/admin/dialogs/$dialogId/history"), "messages")
                .map { it.toMessage() }
        }
        history.clear(); history.addAll(list)
    } catch (e: Exception) { error = e.message }
}

/*
 * Loads up to 100 messages of a dialog and passes each one to append, without clearing the
 * dialog's existing list first.
 */
package ru.melnera.remote.msg

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MsgStore.loadMessages(dialogId: Long) {
    try {
        val list = withContext(Dispatchers.IO) {
            MsgApi.list(api.call("GET", "/api/dialogs/$dialogId/messages?limit=100"), "messages")
                .map { it.toMessage() }
        }
        // Creates the dialog's list up front, so it exists even when the server returns no
        // messages.
        messagesByDialog.getOrPut(dialogId) { SnapshotStateList() }
        list.forEach { append(dialogId, it) }
    } catch (e: MsgException) {
        // 410: the dialog no longer exists on the server
        if (e.status == 410) { forget(dialogId); dialogs.removeAll { it.id == dialogId } }
        else error = e.message
    } catch (e: Exception) { error = e.message }
}

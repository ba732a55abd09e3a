/*
 * Asks the server to wipe a dialog, then drops it locally and reloads admin data. If the server
 * call fails, local state is kept and error is set.
 */
package ru.melnera.remote.msg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Destructively wipes a dialog. */
suspend fun MsgStore.wipeDialogBody(dialogId: Long) {
    try {
        withContext(Dispatchers.IO) { api.call("POST", "/admin/dialogs/$dialogId/wipe") }
        forget(dialogId)
        dialogs.removeAll { it.id == dialogId }
        loadAdmin()
    } catch (e: Exception) {
        error = e.message ?: "не удалось снести диалог"
    }
}

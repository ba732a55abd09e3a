/*
 * Opens a dialog: makes it active, loads its messages in the background and clears its unread
 * count.
 */
package ru.melnera.remote.msg

import kotlinx.coroutines.launch

internal fun openMsgChatDialog(
    store: MsgStore,
    dialogId: Long,
) {
    store.activeDialog = dialogId
    store.scope.launch { store.loadMessages(dialogId) }
    store.markRead(dialogId)
    val idx = store.dialogs.indexOfFirst { it.id == dialogId }
    // An id not in the list leaves the list unchanged.
    if (idx >= 0) {
        store.dialogs[idx] = store.dialogs[idx].copy(unread = 0)
    }
}

package ru.melnera.remote.msg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Добавляет контакт: получает диалог в фоне, вставляет его в начало списка,
 * если такого ещё нет, и зовёт `onDone`. Ошибка уходит в [MsgStore.error],
 * флаг busy сбрасывается в любом случае.
 */
internal class AddContactWork(
    private val store: MsgStore,
    private val onDone: () -> Unit,
    private val clean: String,
) {
    suspend fun run() {
        try {
            val dialog = withContext(Dispatchers.IO) { addContactDialog(store, clean) }
            // Insertion is skipped when a dialog with this id is already listed, so repeated adds
            // never duplicate it.
            if (store.dialogs.none { it.id == dialog.id }) store.dialogs.add(0, dialog)
            onDone()
        } catch (ex: Exception) {
            store.error = ex.message ?: "не удалось добавить контакт"
        } finally {
            // Runs on success and on failure, so busy is always cleared.
            store.busy = false
        }
    }
}

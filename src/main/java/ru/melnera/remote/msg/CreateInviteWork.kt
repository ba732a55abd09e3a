package ru.melnera.remote.msg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Создаёт инвайт, добавляет его в начало списка `invites` и зовёт `onCreated`
 * с кодом. Ошибка уходит в [MsgStore.error].
 */
internal class CreateInviteWork(
    private val store: MsgStore,
    private val onCreated: (String) -> Unit,
    private val ttlHours: Int,
    private val note: String,
    private val ownerId: Int?,
) {
    suspend fun run() {
        try {
            val inv = withContext(Dispatchers.IO) {
                CreateInviteRequest(store, ttlHours, note, ownerId).run()
            }
            // The newest invite goes first, and no duplicate check is made here.
            store.invites.add(0, inv)
            onCreated(inv.code)
        } catch (ex: Exception) {
            // A null exception message falls back to the default text; onCreated runs only on
            // success.
            store.error = ex.message ?: "не удалось создать код"
        }
    }
}

package ru.melnera.remote.msg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Блокирует/разблокирует пользователя и обновляет его запись в списке `users`.
 * Ошибка уходит в [MsgStore.error].
 */
internal class BlockUserWork(
    private val store: MsgStore,
    private val id: Int,
    private val blocked: Boolean,
) {
    suspend fun run() {
        try {
            withContext(Dispatchers.IO) { BlockUserRequest(store, id, blocked).run() }
            // The local entry changes only after the request returns; an unlisted user (index -1)
            // is left alone.
            val i = store.users.indexOfFirst { it.id == id }
            if (i >= 0) store.users[i] = store.users[i].copy(blocked = blocked)
        } catch (ex: Exception) { store.error = ex.message }
    }
}

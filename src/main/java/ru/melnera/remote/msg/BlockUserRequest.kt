/*
 * Posts one user's blocked flag to the admin API and ignores the reply; BlockUserWork runs it on
 * Dispatchers.IO.
 */
package ru.melnera.remote.msg

import org.json.JSONObject

/**
 * Сетевой вызов `POST /admin/users/{id}/block` для [BlockUserWork].
 */
internal class BlockUserRequest(
    private val store: MsgStore,
    private val id: Int,
    private val blocked: Boolean,
) {
    suspend fun run() {
        store.api.call("POST", "/admin/users/$id/block", JSONObject().put("blocked", blocked))
    }
}

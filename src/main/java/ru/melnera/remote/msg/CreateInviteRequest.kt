/*
 * Builds the invite body, posts it, and maps the reply's nested "invite" object to MsgInvite.
 */
package ru.melnera.remote.msg

import org.json.JSONObject

/**
 * Сетевой вызов `POST /admin/invites` для [CreateInviteWork].
 */
internal class CreateInviteRequest(
    private val store: MsgStore,
    private val ttlHours: Int,
    private val note: String,
    private val ownerId: Int?,
) {
    suspend fun run(): MsgInvite {
        val body = JSONObject().put("ttl_hours", ttlHours).put("note", note)
        // owner_id is added only when given; a null owner leaves the key out instead of sending
        // JSON null.
        if (ownerId != null) body.put("owner_id", ownerId)
        return store.api.call("POST", "/admin/invites", body).getJSONObject("invite").toInvite()
    }
}

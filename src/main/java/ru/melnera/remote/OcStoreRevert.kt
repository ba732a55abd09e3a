/*
 * Rolls a session back to a message on the server, then reloads its messages and diff.
 */
package ru.melnera.remote

import org.json.JSONObject

suspend fun OcStore.revert(session: OcSession, messageId: String) {
    try {
        api.post("/session/${session.id}/revert", JSONObject().put("messageID", messageId).toString())
        refreshMessages(); refreshDiff(); toast = "Откат выполнен"
    } catch (e: Throwable) {
        fail(e)
    }
}

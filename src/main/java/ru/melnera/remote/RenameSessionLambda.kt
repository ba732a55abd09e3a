/*
 * Renames a session on the server, then updates the local copy and reloads the session list.
 */
package ru.melnera.remote

import org.json.JSONObject

internal class RenameSessionLambda(
    private val store: OcStore,
    private val session: OcSession,
    private val title: String
) {
    suspend fun invoke() {
        try {
            val body = JSONObject().put("title", title).toString()
            store.api.patch("/session/${session.id}", body)
        } catch (e: Throwable) {
            store.fail(e)
            return
        }
        try {
            // Reached only after a successful PATCH, so a failed rename leaves the local title
            // unchanged.
            store.currentSession = session.copy(title = title)
            store.loadSessions()
        } catch (e: Throwable) {
            store.fail(e)
        }
    }
}

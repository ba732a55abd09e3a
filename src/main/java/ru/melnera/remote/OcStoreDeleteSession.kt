/*
 * Deletes a session on the IO dispatcher, then clears the current session and messages and reloads
 * the list.
 */
package ru.melnera.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OcStore.runDeleteSession(session: OcSession) {
    runCatching {
        withContext(Dispatchers.IO) { api.delete("/session/${session.id}") }
        currentSession = null
        messages = emptyList()
        loadSessions()
        toast = "Сессия удалена"
    }.onFailure(::fail)
}

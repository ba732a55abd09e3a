/*
 * Forks a session on the server, reloads sessions, and switches to the copy when the response
 * parses.
 */
package ru.melnera.remote

internal suspend fun OcStore.runForkSession(session: OcSession) {
    runCatching {
        val forked = OcParse.session(api.post("/session/${session.id}/fork", "{}"))
        loadSessions()
        if (forked != null) {
            selectSession(forked)
        }
        toast = "Сессия разветвлена"
    }.onFailure(::fail)
}

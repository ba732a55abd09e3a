/*
 * Aborts a session server-side, then sets status idle and reloads messages.
 */
package ru.melnera.remote

internal suspend fun OcStore.runAbort(session: OcSession) {
    runCatching {
        api.post("/session/${session.id}/abort", "{}")
        status = "idle"
        refreshMessages()
    }.onFailure(::fail)
}

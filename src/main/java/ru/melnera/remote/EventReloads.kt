package ru.melnera.remote

internal class EventReloads(
    private val store: OcStore
) {
    /**
     * Runs in sequence, so a throw from one refresh skips the refreshes after it.
     */
    suspend fun refreshMessagesRequestsTodos() {
        store.refreshMessages()
        store.refreshRequests()
        store.refreshTodos()
    }

    suspend fun refreshRequestsOnly() {
        store.refreshRequests()
    }

    suspend fun loadSessionsOnly() {
        store.loadSessions()
    }
}

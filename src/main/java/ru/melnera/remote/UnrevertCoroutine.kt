/*
 * Sends an unrevert request for one session, then refreshes its state.
 */
package ru.melnera.remote

class UnrevertCoroutine(private val store: OcStore, private val session: OcSession) {
    suspend operator fun invoke() {
        try {
            store.api.post("/session/${session.id}/unrevert", "{}")
            // Any throw from here or above skips the toast.
            store.refreshMessages()
            store.refreshDiff()
            store.toast = "Откат отменён"
        } catch (e: Throwable) {
            store.fail(e)
        }
    }
}

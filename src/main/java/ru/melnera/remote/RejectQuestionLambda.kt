/*
 * Rejects a question on the server, then reloads requests; a failed post is reported and returns
 * before the reload.
 */
package ru.melnera.remote

internal class RejectQuestionLambda(
    private val store: OcStore,
    private val id: String
) {
    suspend fun invoke() {
        try {
            store.api.post("/question/$id/reject", "{}")
        } catch (e: Throwable) {
            store.fail(e)
            return
        }
        try {
            store.refreshRequests()
        } catch (e: Throwable) {
            store.fail(e)
        }
    }
}

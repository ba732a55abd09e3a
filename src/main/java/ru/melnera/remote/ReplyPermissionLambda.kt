/*
 * Sends the reply string for a permission request, then refreshes requests; both steps report
 * errors through store.fail, and a failed post skips the refresh.
 */
package ru.melnera.remote

import org.json.JSONObject

internal class ReplyPermissionLambda(
    private val store: OcStore,
    private val id: String,
    private val reply: String
) {
    suspend fun invoke() {
        try {
            store.api.post(
                "/permission/$id/reply",
                JSONObject().put("reply", reply).toString()
            )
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

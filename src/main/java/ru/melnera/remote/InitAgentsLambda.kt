/*
 * Posts a session init request with the chosen provider and model, then sets a toast; any failure
 * goes to store.fail.
 */
package ru.melnera.remote

import org.json.JSONObject

internal class InitAgentsLambda(
    private val model: ModelInfo,
    private val store: OcStore,
    private val session: OcSession
) {
    suspend fun invoke() {
        try {
            // messageID is "msg_" plus the epoch milliseconds in hex, so 255 becomes "msg_ff".
            store.api.post(
                "/session/${session.id}/init",
                JSONObject()
                    .put("providerID", model.providerId)
                    .put("modelID", model.id)
                    .put("messageID", "msg_" + System.currentTimeMillis().toString(16))
                    .toString()
            )
            store.toast = "Создаю AGENTS.md"
        } catch (e: Throwable) {
            store.fail(e)
        }
    }
}

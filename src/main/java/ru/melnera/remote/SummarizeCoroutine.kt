/*
 * Posts a summarize request for one session, naming the model's provider and id, and reports the
 * outcome through the store.
 */
package ru.melnera.remote

import org.json.JSONObject

class SummarizeCoroutine(
    private val store: OcStore,
    private val session: OcSession,
    private val model: ModelInfo,
) {
    suspend operator fun invoke() {
        try {
            store.api.post(
                "/session/${session.id}/summarize",
                JSONObject()
                    .put("providerID", model.providerId)
                    .put("modelID", model.id)
                    .toString(),
            )
            // Reached only when the post returns without throwing.
            store.toast = "Сжатие запущено"
        } catch (e: Throwable) {
            store.fail(e)
        }
    }
}

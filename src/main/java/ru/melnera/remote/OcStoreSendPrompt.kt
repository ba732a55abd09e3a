/*
 * Posts a prompt of text and file parts to the session from ensureSession, then marks the store
 * busy, polls and reloads messages after a short delay.
 */
package ru.melnera.remote

import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject

suspend fun OcStore.sendPrompt(text: String, attachments: List<Attach>) {
    try {
        error = null
        val current = ensureSession() ?: return
        val parts = JSONArray()
        // Blank text adds no part, so a prompt may hold only files.
        if (text.isNotBlank()) parts.put(JSONObject().put("type", "text").put("text", text))
        attachments.forEach { parts.put(JSONObject().put("type", "file").put("mime", it.mime).put("filename", it.name).put("url", it.url)) }
        val body = JSONObject().put("parts", parts)
        // The model goes as an object with providerID and modelID.
        selectedModel?.let { body.put("model", JSONObject().put("providerID", it.providerId).put("modelID", it.id)) }
        selectedAgent?.let { body.put("agent", it) }
        body.put("delivery", "steer")
        api.post("/session/${current.id}/prompt_async", body.toString())
        status = "busy"; startPolling()
        delay(400); refreshMessages()
    } catch (e: Throwable) {
        fail(e); status = "idle"
    }
}

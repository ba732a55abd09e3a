/*
 * Sends a named command with its arguments to the session from ensureSession, then marks the store
 * busy and starts polling.
 */
package ru.melnera.remote

import org.json.JSONObject

suspend fun OcStore.runCommand(name: String, arguments: String) {
    try {
        error = null
        val current = ensureSession() ?: return
        val body = JSONObject().put("command", name).put("arguments", arguments)
        selectedAgent?.let { body.put("agent", it) }
        selectedModel?.let { body.put("model", it.key) }
        api.post("/session/${current.id}/command", body.toString())
        status = "busy"; startPolling()
    } catch (e: Throwable) {
        // Status goes back to idle on any failure.
        fail(e); status = "idle"
    }
}

/*
 * Posts a new session titled with the current time, adding the selected agent and model when set,
 * then reloads sessions and selects the created one.
 */
package ru.melnera.remote

import java.util.Calendar

import org.json.JSONObject

internal suspend fun OcStore.runCreateSession() {
    runCatching {
        error = null
        val cal = Calendar.getInstance()
        // 24-hour and zero-padded, so 9:05 in the morning gives 09:05.
        val time = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
        val body = JSONObject().put("title", "Телефон · $time")
        selectedAgent?.let { body.put("agent", it) }
        selectedModel?.let { model -> body.put("model", JSONObject().put("id", model.id).put("providerID", model.providerId)) }
        val created = OcParse.session(api.post("/session", body.toString()))
        loadSessions()
        if (created != null) {
            selectSession(created)
        }
        toast = "Сессия создана"
    }.onFailure(::fail)
}

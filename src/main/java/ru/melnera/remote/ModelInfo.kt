package ru.melnera.remote

import org.json.JSONObject

/** A model of a provider as `/config/providers` lists it. */
data class ModelInfo(val providerId: String, val providerName: String, val id: String, val name: String) {
    /** "providerID/modelID", the form sessions and commands use. */
    val key get() = "$providerId/$id"

    /** The model as a prompt names it: `{providerID, modelID}`. */
    val reference get() = JSONObject().put("providerID", providerId).put("modelID", id)
}

/*
 * Holds one session summary from OcParse.sessions, with model as "provider/model" or empty.
 */
package ru.melnera.remote

data class OcSession(
    val id: String,
    val title: String,
    val updated: Long,
    val directory: String,
    val model: String,        // "providerID/modelID"
    val agent: String,
)

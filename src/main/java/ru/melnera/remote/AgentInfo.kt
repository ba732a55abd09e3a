/*
 * Holds an agent's name, description and mode, any of which may be null.
 */
package ru.melnera.remote

data class AgentInfo(
    val name: String?,
    val description: String?,
    val mode: String?,
)

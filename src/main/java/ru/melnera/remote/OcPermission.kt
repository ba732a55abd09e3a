package ru.melnera.remote

/** Системное разрешение opencode. */
data class OcPermission(
    val id: String,
    val sessionId: String,
    val permission: String,
    val patterns: List<String>,
    val always: List<String>,
)

package ru.melnera.remote

/**
 * Only foreground and deviceName may be null.
 */
data class BoxStatus(
    val connected: Boolean,
    val volume: Int,
    val foreground: String?,
    val deviceName: String?,
    val battery: Int,
)

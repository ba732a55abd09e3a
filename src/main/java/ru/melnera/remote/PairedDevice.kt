package ru.melnera.remote

/** A previously-paired device. */
data class PairedDevice(
    val id: String,
    val name: String,
    val address: String,
    val transport: String,
    val firstSeen: Long,
    val lastSeen: Long,
    val connections: Int,
    val online: Boolean,
)

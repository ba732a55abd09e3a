package ru.melnera.remote

/** A window on the PC. */
data class PcWindow(val handle: Long, val title: String, val process: String, val minimized: Boolean)

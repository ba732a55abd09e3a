package ru.melnera.remote

/** One record of [ZLog]: when, how severe, from which part, and the text. */
data class LogEntry(val time: Long, val level: LogLevel, val tag: String, val message: String)

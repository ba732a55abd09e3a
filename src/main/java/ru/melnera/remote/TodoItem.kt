package ru.melnera.remote

/** One entry of a session's todo list. */
data class TodoItem(val content: String, val status: String, val priority: String)

package ru.melnera.remote

/** Сообщение чата и его ui-parts. */
data class UiMessage(
    val id: String,
    val role: String,
    val created: Long,
    val parts: List<UiPart>,
    val error: String?,
    val model: String,
    val cost: Double,
    val completed: Long?,
    val finish: String
)

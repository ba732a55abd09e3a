package ru.melnera.remote

/** Вопрос opencode. */
data class OcQuestion(
    val id: String,
    val sessionId: String,
    val items: List<QuestionInfo>,
)

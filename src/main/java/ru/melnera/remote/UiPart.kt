package ru.melnera.remote

/** Часть сообщения; незаданные поля — пустые строки и пустой список. */
data class UiPart(
    val id: String,
    val kind: String,
    val text: String = "",
    val tool: String = "",
    val title: String = "",
    val status: String = "",
    val input: String = "",
    val output: String = "",
    val error: String = "",
    val filename: String = "",
    val url: String = "",
    val files: List<String> = emptyList()
)

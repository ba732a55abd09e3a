package ru.melnera.remote

/** Кнопка быстрого ответа: видимое название и текст prompt. */
data class QuickButton(val title: String, val prompt: String)

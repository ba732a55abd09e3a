/*
 * Question data: header, text, option list, and the multiple and custom flags.
 */
package ru.melnera.remote

data class QuestionInfo(
    val header: String,
    val question: String,
    val options: List<QuestionOption>,
    val multiple: Boolean,
    val custom: Boolean,
)

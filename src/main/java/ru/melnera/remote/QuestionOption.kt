/*
 * One question option; its label is also used as the selection key.
 */
package ru.melnera.remote

data class QuestionOption(
    val label: String,
    val description: String,
)

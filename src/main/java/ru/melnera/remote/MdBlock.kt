package ru.melnera.remote

import androidx.compose.ui.text.AnnotatedString

/**
 * Блоки упрощённого markdown: абзацы, заголовки, цитаты, списки, таблицы,
 * блоки кода и разделители.
 */
sealed interface MdBlock {
    data class Paragraph(val content: AnnotatedString) : MdBlock

    data class Heading(val level: Int, val content: AnnotatedString) : MdBlock

    data class Quote(val content: AnnotatedString) : MdBlock

    /** Маркированный / нумерованный список. */
    data class Bullets(val items: List<ListItem>) : MdBlock

    /**
     * Row lengths are not checked against the header here.
     */
    data class Table(
        val header: List<AnnotatedString>,
        val rows: List<List<AnnotatedString>>,
    ) : MdBlock

    data class Code(
        val language: String,
        val code: String,
        /** false, если блок ещё не закрыт. */
        val complete: Boolean,
    ) : MdBlock

    /**
     * Holds no data, so one shared instance serves every divider.
     */
    data object Divider : MdBlock

    /**
     * Not an MdBlock itself; list items reach rendering only inside Bullets.
     */
    data class ListItem(
        val level: Int,
        val marker: String,
        val content: AnnotatedString,
    )
}

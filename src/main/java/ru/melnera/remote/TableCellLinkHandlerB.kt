package ru.melnera.remote

import androidx.compose.ui.text.AnnotatedString

internal class TableCellLinkHandlerB(
    private val content: AnnotatedString,
    private val onLink: (String) -> Unit,
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        val i = p1
        // Checks "md-url" at offset i only. The first match wins, and no match does nothing.
        content.getStringAnnotations("md-url", i, i).firstOrNull()
            ?.let {
                onLink(it.item)
            }
    }
}

package ru.melnera.remote

import androidx.compose.ui.text.AnnotatedString

internal class MdUrlClickHandler(
    private val content: AnnotatedString,
    private val onLink: (String) -> Unit,
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        // Checks "md-url" at offset p1 only. The first match wins, and no match does nothing.
        content.getStringAnnotations("md-url", p1, p1).firstOrNull()
            ?.let {
                onLink(it.item)
            }
    }
}

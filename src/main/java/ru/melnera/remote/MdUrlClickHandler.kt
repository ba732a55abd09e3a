package ru.melnera.remote

import androidx.compose.ui.text.AnnotatedString

internal class MdUrlClickHandler(
    private val content: AnnotatedString,
    private val onLink: (String) -> Unit,
) : (Int) -> Unit {
    override fun invoke(offset: Int) {
        // Checks "md-url" at that offset only. The first match wins, and no match does nothing.
        content.getStringAnnotations("md-url", offset, offset).firstOrNull()
            ?.let {
                onLink(it.item)
            }
    }
}

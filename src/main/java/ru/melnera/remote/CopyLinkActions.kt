/*
 * Puts a link string on the clipboard and then either confirms with a toast or passes it to
 * shareCode, as chosen by the id fixed at construction.
 */
package ru.melnera.remote

import android.content.Context
import android.widget.Toast
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import kotlin.jvm.internal.Lambda
import ru.melnera.remote.msg.shareCode

/**
 * Copies the string argument to the clipboard. 0 then shows a toast, any other id opens sharing.
 */
class CopyLinkActions(
    private val clipboard: ClipboardManager,
    private val context: Context,
    private val classId: Int,
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * Both branches cast the argument to String, so a null or non-string argument throws before
     * the clipboard changes, and every completed call returns Unit.
     */
    override fun invoke(link: Any?): Any? = when (classId) {
        0 -> {
            clipboard.setText(AnnotatedString(link as String))
            Toast.makeText(context, "Ссылка скопирована", Toast.LENGTH_SHORT).show()
            Unit
        }
        else -> {
            clipboard.setText(AnnotatedString(link as String))
            // The cast above smart-casts link to String, and the copied text stays on the
            // clipboard while sharing opens.
            shareCode(context, link)
            Unit
        }
    }
}

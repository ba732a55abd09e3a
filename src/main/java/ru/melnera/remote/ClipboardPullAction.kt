/*
 * Fetches the PC clipboard text from the agent API, copies it to the phone clipboard, keeps a
 * short preview in shared state and shows a toast with the result.
 */
package ru.melnera.remote

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

/** Брать буфер с ПК в буфер телефона с тостом «Скопировано». */
suspend fun clipboardPullAction(
    context: Context,
    clipboard: ClipboardManager,
    api: AgentApi,
    clipboardPreview: MutableState<String?>,
) {
    // Any exception from the call becomes null, so a failed request shows the same toast as an
    // empty clipboard.
    val text = runCatching { api.clipboard() }.getOrNull()
    if (text.isNullOrEmpty()) {
        Toast.makeText(context, "Буфер ПК пуст", Toast.LENGTH_SHORT).show()
    } else {
        clipboard.setText(AnnotatedString(text))
        clipboardPreview.value = text.take(120)
        Toast.makeText(context, "Скопировано с ПК", Toast.LENGTH_SHORT).show()
    }
}

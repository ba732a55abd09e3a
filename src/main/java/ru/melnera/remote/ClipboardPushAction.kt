package ru.melnera.remote

import android.content.Context
import android.widget.Toast

/** Отправить текст на ПК; тост «Отправлено на ПК» или «Не удалось». */
suspend fun clipboardPushAction(context: Context, text: String, api: AgentApi) {
    // The toast reflects only the returned flag; an exception from setClipboard reaches the
    // calling coroutine.
    val ok = api.setClipboard(text)
    Toast.makeText(
        context,
        if (ok) "Отправлено на ПК" else "Не удалось",
        Toast.LENGTH_SHORT,
    ).show()
}

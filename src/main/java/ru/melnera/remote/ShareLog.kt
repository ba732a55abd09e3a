/*
 * Offers the whole log as plain text through the system share chooser.
 */
package ru.melnera.remote

import android.content.Context
import android.content.Intent

/** Поделиться журналом через стандартный выбор приложений. */
internal fun shareLog(context: Context) {
  // Any exception is silently swallowed.
  runCatching {
    val send =
      Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, ZLog.readAll())
        // Lets a non-activity context start it.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
    context.startActivity(Intent.createChooser(send, "Отправить журнал"))
  }
}

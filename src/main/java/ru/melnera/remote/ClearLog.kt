/*
 * Wipes the in-memory log state and its file, then shows a short toast.
 */
package ru.melnera.remote

import android.content.Context

/** Очистить журнал — память и файл. */
internal fun clearLog(context: Context) {
  ZLog.entries.clear()
  ZLog.lastError = null
  ZLog.pending = StringBuilder()
  // Deletion errors are ignored.
  runCatching { ZLog.file?.delete() }
  android.widget.Toast
    .makeText(context, "Журнал очищен", android.widget.Toast.LENGTH_SHORT)
    .show()
}

/*
 * Reads a remote file's bytes on the IO dispatcher and shows them as a bitmap or as text. Each
 * failure is reported with a toast.
 */
package ru.melnera.remote

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Предпросмотр содержимого файла (без скачивания). */
suspend fun openEntryPreview(entry: RemoteEntry, context: Context, busyFile: MutableState<String?>, api: AgentApi, remote: String, preview: MutableState<FilePreview?>) {
    busyFile.value = entry.name
    val bytes = withContext(Dispatchers.IO) { readEntryBytes(api, remote) }
    busyFile.value = null
    if (bytes == null) {
        Toast.makeText(context, "Файл большой или недоступен — нажмите «Скачать»", Toast.LENGTH_LONG).show()
        return
    }
    // The MIME type is guessed from the name only. If an image type fails to decode, bitmap is
    // null and the bytes are tried as text instead.
    val isImage = FileTransfer.mimeFor(entry.name).startsWith("image/")
    val bitmap: Bitmap? = if (isImage) BitmapFactory.decodeByteArray(bytes, 0, bytes.size) else null
    val text = if (bitmap != null) null else runCatching { String(bytes, Charsets.UTF_8) }.getOrNull()
        ?.takeUnless { s -> s.any { it.code in 1..8 || it.code in 14..31 || it.code == 0 } } // бинарный файл — текстом не показываем
    if (bitmap == null && text == null) {
        Toast.makeText(context, "Предпросмотр недоступен", Toast.LENGTH_SHORT).show()
        return
    }
    preview.value = FilePreview(entry.name, text, bitmap)
}

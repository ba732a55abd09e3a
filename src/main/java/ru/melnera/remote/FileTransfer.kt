package ru.melnera.remote

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.InputStream

/** Files between the phone and the PC: what a picked or dropped document is. */
object FileTransfer {
    /** An opened document with its display name and size (-1 when unknown). */
    class Picked(val stream: InputStream, val name: String, val size: Long)

    /** Opens [uri] and reads its name and size; null when it cannot be opened. */
    fun queryPicked(context: Context, uri: Uri): Picked? {
        val resolver = context.contentResolver
        var name = uri.lastPathSegment?.substringAfterLast('/').orEmpty().ifBlank { "file" }
        var size = -1L
        runCatching {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { c ->
                if (c.moveToFirst()) {
                    c.getString(0)?.takeIf { it.isNotBlank() }?.let { name = it }
                    if (!c.isNull(1)) size = c.getLong(1)
                }
            }
        }
        val stream = runCatching { resolver.openInputStream(uri) }.getOrNull() ?: return null
        return Picked(stream, name, size)
    }
}

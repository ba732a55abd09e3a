package ru.melnera.remote

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/** Files between the phone and the PC: what a picked or dropped document is. */
object FileTransfer {
    /** An opened document with its display name and size (-1 when unknown). */
    class Picked(val stream: InputStream, val name: String, val size: Long)

    /** Where a download was saved, as the user would look for it. */
    class Saved(val displayPath: String)

    /** The MIME type for a file name's extension, or a generic binary one. */
    fun mimeFor(name: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase()) ?: "application/octet-stream"

    /**
     * Writes a file called [name] into the phone's Downloads through [write]; where the shared
     * Downloads cannot be reached, into the app's own Downloads folder. Null when neither works.
     */
    suspend fun saveToDownloads(context: Context, name: String, write: suspend (OutputStream) -> Unit): Saved? {
        if (Build.VERSION.SDK_INT >= 29) runCatching {
            val values = ContentValues().apply {
                put(MediaStore.Downloads.DISPLAY_NAME, name)
                put(MediaStore.Downloads.MIME_TYPE, mimeFor(name))
            }
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)!!
            resolver.openOutputStream(uri)!!.use { write(it) }
            return Saved("${Environment.DIRECTORY_DOWNLOADS}/$name")
        }
        return runCatching {
            @Suppress("DEPRECATION")
            val dir = if (Build.VERSION.SDK_INT >= 29) context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
            else Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val file = File(dir.apply { mkdirs() }, name)
            file.outputStream().use { write(it) }
            Saved(file.path)
        }.getOrNull()
    }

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

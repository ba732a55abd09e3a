/*
 * Reads the image behind a content URI fully into memory, uploads it as a media object, then sends
 * a photo message that points at the returned id and records that message in the dialog locally.
 * The uploading flag stays set for the whole sequence and is cleared in finally, so it resets
 * after success and failure alike. Any exception stops the remaining steps and ends up in error,
 * with a fallback text when the exception has no message.
 */
package ru.melnera.remote.msg

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Upload a photo and send it. The image bounds are decoded first and passed
 * to the server as headers along with the upload.
 */
suspend fun MsgStore.sendPhoto(context: Context, uri: Uri, dialogId: Long) {
    uploading = true
    try {
        val resolver = context.contentResolver
        val mime = resolver.getType(uri) ?: "image/jpeg"
        // A null stream from the resolver becomes an exception here, so the upload never runs
        // without bytes.
        val bytes = withContext(Dispatchers.IO) {
            resolver.openInputStream(uri)?.use { stream ->
                ByteArrayOutputStream(maxOf(8192, stream.available())).also { buf ->
                    stream.copyTo(buf)
                }.toByteArray()
            }
        } ?: throw IllegalStateException("не удалось прочитать фото")

        // Read the intrinsic size without decoding the whole bitmap.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // If the bytes cannot be decoded as an image, outWidth and outHeight are left at -1, which
        // the checks below treat as unknown.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
        val w = opts.outWidth
        val h = opts.outHeight

        val mediaId = withContext(Dispatchers.IO) {
            val builder = Request.Builder()
                .url(MsgApi.url("/api/media"))
                .header("Accept", "application/json")
                .header("X-Media-Kind", "photo")
                .header("X-Media-Mime", mime)
                .post(bytes.toRequestBody(mime.toMediaType()))
            val token = api.getToken()
            if (token != null) builder.header("Authorization", "Bearer $token")
            // Size headers are only sent when the bounds could be decoded.
            if (w > 0) builder.header("X-Media-Width", w.toString())
            if (h > 0) builder.header("X-Media-Height", h.toString())
            // The JSON reply must carry an "id" string, and that value becomes the mediaId for the
            // message.
            api.execute(builder.build(), token, true).getString("id")
        }
        val sent = withContext(Dispatchers.IO) {
            api.send(dialogId, "photo", null, mediaId)
        }
        append(dialogId, sent)
        touch(dialogId, sent)
    } catch (e: Exception) {
        error = e.message ?: "не удалось отправить фото"
    } finally {
        uploading = false
    }
}

/*
 * Sends a recorded video note in two IO steps. First the file is uploaded to /api/media, which
 * returns a media id. Then a video_note message that references that id is sent, and the result is
 * added to the local dialog. The uploading flag stays true for the whole run, and the file is
 * deleted whether the send succeeds or fails.
 */
package ru.melnera.remote.msg

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/** Uploads and sends a recorded video note, propagating errors to `error`.
 *  Removes the local file when done. */
suspend fun MsgStore.sendVideoNoteBody(dialogId: Long, file: File, durationMs: Long) {
    uploading = true
    try {
        val mediaId = withContext(Dispatchers.IO) {
            val builder = Request.Builder()
                .url(MsgApi.url("/api/media"))
                .header("Accept", "application/json")
                .header("X-Media-Kind", "video_note")
                .header("X-Media-Mime", "video/mp4")
                .post(file.asRequestBody("video/mp4".toMediaType()))
            val token = api.getToken()
            if (token != null) {
                builder.header("Authorization", "Bearer $token")
            }
            // The duration header is left out when the duration is zero or negative.
            if (durationMs > 0L) {
                builder.header("X-Media-Duration", durationMs.toString())
            }
            api.execute(builder.build(), token, true).getString("id")
        }
        val sent = withContext(Dispatchers.IO) {
            api.send(dialogId, "video_note", null, mediaId)
        }
        append(dialogId, sent)
        touch(dialogId, sent)
    } catch (e: Exception) {
        // If the upload or the send fails, nothing is added to the dialog and the message goes
        // into error.
        error = e.message ?: "не удалось отправить кружок"
    } finally {
        uploading = false
        file.delete()
    }
}

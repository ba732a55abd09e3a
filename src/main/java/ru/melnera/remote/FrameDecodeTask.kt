/*
 * Decodes one JPEG video packet off the UI thread and posts the bitmap, with the packet's width
 * and height, to the RemoteClient's main-looper handler.
 */
package ru.melnera.remote

import android.graphics.Bitmap
import android.graphics.BitmapFactory

class FrameDecodeTask(
    private val client: RemoteClient,
    private val bytes: ByteArray,
    private val w: Int,
    private val h: Int,
) : Runnable {
    override fun run() {
        try {
            val opts = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.RGB_565 }
            // Offset 13 skips the header. A null result returns early, but finally still clears
            // decoding so the next packet can start.
            val b = BitmapFactory.decodeByteArray(bytes, 13, bytes.size - 13, opts) ?: return
            client.frames++; client.packets++
            // Безопасно переключаем кадр в UI
            client.handler.post { client.frame = b
                // Размеры берём из пакета
                if (client.videoWidth != w || client.videoHeight != h) { client.videoWidth = w; client.videoHeight = h }
            }
        } catch (_: Throwable) {
        } finally { client.decoding.set(false) }
    }
}

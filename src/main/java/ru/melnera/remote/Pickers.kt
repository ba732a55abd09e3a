package ru.melnera.remote

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.internal.ws.RealWebSocket
import okio.ByteString

/**
 * Subclasses receive open, text, failure and close events from a socket; binary frames have an
 * empty default, so overriding them is optional.
 */
abstract class Pickers {
    abstract fun onOpen(webSocket: WebSocket, response: Response)

    abstract fun onMessage(text: String, webSocket: RealWebSocket)

    open fun onMessage(webSocket: RealWebSocket, bytes: ByteString) {
    }

    abstract fun onFailure(webSocket: WebSocket, t: Throwable)

    abstract fun onClosed(webSocket: WebSocket, code: Int, reason: String)

    companion object {
        // host is volatile, so a new activity written from one thread is seen by the others; the
        // callback fields below are plain statics.
        @Volatile
        @JvmField
        var host: MainActivity? = null
        @JvmField
        var pending: ((Int, Int, Intent?) -> Unit)? = null
        @JvmField
        var scanResult: ((String?) -> Unit)? = null
        @JvmField
        var captureResult: ((Boolean, Uri?) -> Unit)? = null
        @JvmField
        var documentResult: ((Uri?) -> Unit)? = null

        /** Открывает камеру, фото пишется в [uri]. */
        @JvmStatic
        fun takePhoto(uri: Uri) {
            // With no host registered the call returns at once, and neither pending nor
            // captureResult is touched.
            val h = host ?: return
            // pending reads captureResult when it runs, not when it is stored, so replacing
            // captureResult before the result arrives changes who is told.
            pending = { _, resultCode, _ -> captureResult?.invoke(resultCode == Activity.RESULT_OK, uri) }
            try {
                val i = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                    // EXTRA_OUTPUT tells the camera app where to write, and the write-grant flag
                    // lets it write to that content Uri.
                    putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                }
                // The result comes back to the host activity under this request code, and pending
                // must be set before the launch.
                h.startActivityForResult(i, 1002)
            } catch (t: Throwable) {
                // If the launch throws, for example when no camera app is installed, pending is
                // cleared and captureResult hears false with a null Uri straight away.
                pending = null
                ZLog.error("files", "Камера недоступна", t)
                captureResult?.invoke(false, null)
            }
        }
    }
}

/*
 * Function objects for the chat tab: an empty initial text state, a no-op, a document picker, a QR
 * scanner and a reset for a pending web link. The picker and scanner share one pattern. Each first
 * stores a handler in Pickers.pending that passes the returned Intent on to Pickers.documentResult
 * or Pickers.scanResult, then starts an activity for a result. If starting fails, pending is
 * cleared and the result callback gets null. Neither does anything while Pickers.host is null.
 */
package ru.melnera.remote

import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.journeyapps.barcodescanner.CaptureActivity

internal class ChatTabInputState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}

internal class ChatTabNoAction : () -> Unit {
    override fun invoke() {
    }
}

internal class ChatTabPickDocumentAction : () -> Unit {
    override fun invoke() {
        val activity = Pickers.host
        if (activity != null) {
            // Set before launching so the handler is already in place when a result comes back; it
            // passes on the picked Uri, or null when no Intent is returned.
            Pickers.pending = { _, _, data: Intent? -> Pickers.documentResult?.invoke(data?.data) }
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                // The wildcard type lets the user pick a file of any MIME type.
                type = "*/*"
            }
            // runCatching turns a launch failure, such as no app handling the intent, into a
            // Result instead of a crash.
            val openResult = runCatching { activity.startActivityForResult(intent, 1001) }
            // Without a document provider, fall back to a chooser over GET_CONTENT
            if (openResult.isFailure) {
                val fallback = Intent(Intent.ACTION_GET_CONTENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "*/*"
                }
                val fallbackResult = runCatching {
                    activity.startActivityForResult(
                        Intent.createChooser(
                            fallback,
                            "Выберите файл"
                        ), 1001
                    )
                }
                // The chooser failed too, so the stale handler is dropped and the caller still
                // gets a null result.
                if (fallbackResult.isFailure) {
                    Pickers.pending = null
                    ZLog.error(
                        "files",
                        "На устройстве нет файлового менеджера",
                        fallbackResult.exceptionOrNull()
                    )
                    Pickers.documentResult?.invoke(null)
                    ZLog.warn("files", "Нет приложения для выбора файла", null)
                }
            }
        }
    }
}

internal class ChatTabScanQrAction : () -> Unit {
    override fun invoke() {
        val activity = Pickers.host
        if (activity != null) {
            // The handler reads the decoded text from the SCAN_RESULT extra; it is null if no
            // Intent comes back.
            Pickers.pending = { _, _, data: Intent? -> Pickers.scanResult?.invoke(data?.getStringExtra("SCAN_RESULT")) }
            val scanResult = runCatching {
                val intent = Intent(activity, CaptureActivity::class.java)
                // These extras limit the capture screen to QR codes, turn off the beep and leave
                // orientation unlocked.
                intent.putExtra("SCAN_FORMATS", "QR_CODE")
                intent.putExtra("PROMPT_MESSAGE", "Наведите камеру на QR-код в окне ZRemote Agent")
                intent.putExtra("BEEP_ENABLED", false)
                intent.putExtra("SCAN_ORIENTATION_LOCKED", false)
                activity.startActivityForResult(intent, 1003)
            }
            val error = scanResult.exceptionOrNull()
            // A scanner that cannot open is handled like the picker: clear the handler, log the
            // error, report null.
            if (error != null) {
                Pickers.pending = null
                ZLog.error("pair", "Не удалось открыть сканер QR", error)
                Pickers.scanResult?.invoke(null)
            }
        }
    }
}

internal class ChatTabClearWebLinkAction : () -> Unit {
    override fun invoke() {
        WebLinks.pending = null
    }
}

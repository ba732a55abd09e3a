/*
 * Asks the agent to activate the window by its handle and reports the result in a short toast.
 */
package ru.melnera.remote

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.delay

internal suspend fun windowsSheetActivate(
    api: AgentApi,
    window: PcWindow,
    context: Context,
    onClose: () -> Unit,
) {
    val ok = api.activateWindow(window.handle)
    val msg = if (ok) "Открыто: ${window.title.take(40)}" else "Не удалось переключить"
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    if (ok) {
        // Closing waits 400 ms after the toast; on failure the sheet stays open.
        delay(400)
        onClose()
    }
}

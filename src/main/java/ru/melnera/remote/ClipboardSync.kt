/*
 * Polls every 2.5 seconds while the client is connected, and copies text between the local
 * ClipboardManager and the value read through the api, in whichever direction has changed.
 */
package ru.melnera.remote

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// буфер обмена в обе стороны: телефон<->ПК
suspend fun clipboardSync(settings: AppSettings, context: Context, remote: RemoteClient, host: MutableState<String>, pin: MutableState<String>, api: AgentApi) {
    // The setting and host/pin are checked only once, so if they fail at start the loop never
    // runs.
    if (!settings.prefs.getBoolean("clipboardSync", false) || host.value.isBlank() || pin.value.isBlank()) return
    val cm = context.getSystemService(ClipboardManager::class.java)
    var last = ""
    while (true) {
        delay(2500L)
        if (!remote.connected) continue
        // A failed fetch skips the round without touching either side.
        val phone = runCatching { api.clipboard() }.getOrNull() ?: continue
        val pc = cm?.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString().orEmpty()
        when {
            // last stops echoes: with remote "a" and local "b", local becomes "a" and last becomes
            // "a"; next round both sides match, so nothing moves.
            phone.isNotBlank() && phone != pc && phone != last -> {
                cm?.setPrimaryClip(ClipData.newPlainText("ZRemote", phone))
                ZLog.info("clipboard", "С ПК на телефон: ${phone.take(40)}")
                last = phone
            }
            pc.isNotBlank() && pc != phone && pc != last -> {
                runCatching { withContext(Dispatchers.IO) { api.setClipboard(pc) } }
                last = pc
                ZLog.info("clipboard", "С телефона на ПК: ${pc.take(40)}")
            }
        }
    }
}

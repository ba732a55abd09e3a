/*
 * Sends logs/pending-crash.txt through AgentApi.sendCrash on the IO dispatcher, and deletes the
 * file only if the send succeeds, so a failed report stays for the next call.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendPendingCrash(api: AgentApi, host: MutableState<String>, pin: MutableState<String>) {
    // A missing context, a missing or blank file, or a read error ends quietly.
    val body = runCatching {
        ZLog.appContext?.let { File(it.filesDir, "logs/pending-crash.txt") }
            ?.takeIf { it.exists() }?.readText()?.takeIf { it.isNotBlank() }
    }.getOrNull() ?: return
    if (host.value.isBlank() || pin.value.isBlank()) return
    val ok = withContext(Dispatchers.IO) { api.sendCrash(body) }
    if (ok) runCatching { ZLog.appContext?.let { File(it.filesDir, "logs/pending-crash.txt").delete() } }
    ZLog.info("crash", if (ok) "Отчёт о падении отправлен на компьютер" else "Отчёт не отправлен")
}

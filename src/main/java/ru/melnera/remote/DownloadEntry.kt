/*
 * Saves one remote file into the phone's Downloads through FileTransfer.saveToDownloads, which
 * supplies the output stream. A null result shows a failure toast; otherwise the shown path is
 * logged and shown in a toast.
 */
package ru.melnera.remote

import android.content.Context

suspend fun downloadEntry(context: Context, entry: RemoteEntry, api: AgentApi, remote: String) {
    android.widget.Toast.makeText(context, "Скачиваю ${entry.name}", android.widget.Toast.LENGTH_SHORT).show()
    // getOrThrow rethrows a failed download inside the save callback instead of letting the
    // callback return normally.
    val saved = FileTransfer.saveToDownloads(context, entry.name) { out ->
        api.downloadTo(remote) { input -> input.copyTo(out) }.getOrThrow()
    }
    if (saved == null) {
        android.widget.Toast.makeText(context, "Не удалось сохранить", android.widget.Toast.LENGTH_LONG).show()
    } else {
        val shown = saved.displayPath
        ZLog.info("files", "Сохранено: $shown")
        android.widget.Toast.makeText(context, "Сохранено: $shown", android.widget.Toast.LENGTH_LONG).show()
    }
}

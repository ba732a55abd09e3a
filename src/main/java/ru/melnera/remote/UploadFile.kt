/*
 * Uploads a user-picked content URI into the folder currently listed. It sets the uploading flag
 * for the duration of the transfer and reloads the listing on success.
 */
package ru.melnera.remote

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState

suspend fun uploadFile(
    context: Context, uri: Uri, api: AgentApi,
    listing: MutableState<RemoteListing?>, uploading: MutableState<Boolean>,
    loading: MutableState<Boolean>, error: MutableState<String?>,
) {
    // The target is the listing path if it is not blank, else its project, else an empty string.
    // For example, a blank path with project "app" gives "app".
    val project = listing.value?.path?.takeIf { it.isNotBlank() } ?: listing.value?.project ?: ""
    uploading.value = true
    val picked = FileTransfer.queryPicked(context, uri)
    if (picked == null) {
        uploading.value = false
        Toast.makeText(context, "Не удалось открыть файл", Toast.LENGTH_LONG).show(); return
    }
    // Поток из queryPicked нужен только ради имени и размера; тело шлётся через заново открытый поток.
    picked.stream.close()
    ZLog.info("files", "Загружаю ${picked.name} в $project")
    // The lambda reopens the URI on each call and returns null instead of throwing if the open
    // fails.
    val result = api.uploadStream(project, picked.name, picked.size) { runCatching { context.contentResolver.openInputStream(uri) }.getOrNull() }
    uploading.value = false
    result.onSuccess {
        ZLog.info("files", "Загружено: ${picked.name}")
        Toast.makeText(context, "Загружено: ${picked.name}", Toast.LENGTH_SHORT).show()
        // The reload uses the same project string the upload targeted, so it refreshes that
        // folder.
        reload(loading, error, listing, project, api)
    }.onFailure {
        ZLog.error("files", "Ошибка загрузки ${picked.name}", it)
        Toast.makeText(context, "Ошибка: ${it.message}", Toast.LENGTH_LONG).show()
    }
}

/*
 * Builds the screen for browsing the PC's files, with remembered MutableStates handed to suspend
 * helpers that fill them. reload and openEntry load a folder into listing and set loading and
 * error around the call. Drives, folders and files are listed from it: folders and drives open in
 * place, a file opens a preview dialog through preview, and its button downloads it. While the
 * section is composed, it installs callbacks on Pickers so that a picked document or a camera shot
 * goes to uploadFile with the current states. onDispose removes those callbacks again.
 */
package ru.melnera.remote

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material.icons.rounded.CameraAlt
import androidx.compose.material.icons.rounded.CloudUpload
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material.icons.rounded.InsertDriveFile
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Storage
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Заголовок превью — имя файла в одну строку.
 */
@Composable
fun FilePreviewTitle(current: FilePreview) {
    Text(
        current.name,
        color = ZColor.Text,
        maxLines = 1,
        style = MaterialTheme.typography.titleSmall
    )
}

/**
 * Тело превью: картинка по ширине или текст моноширинным шрифтом
 * с прокруткой по вертикали и горизонтали; высота не больше 420dp.
 */
@Composable
fun FilePreviewBody(current: FilePreview) {
    Box(Modifier.fillMaxWidth().heightIn(max = 420.dp)) {
        // An image takes precedence over text. When both are null, an empty text is shown.
        if (current.image != null) {
            Image(
                bitmap = current.image.asImageBitmap(),
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxWidth()
            )
        } else {
            // Each scroll axis gets its own remembered state, so long lines scroll sideways and
            // the height cap from the Box makes long text scroll down.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .horizontalScroll(rememberScrollState())
            ) {
                Text(
                    current.text ?: "",
                    color = ZColor.TextSoft,
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp)
                )
            }
        }
    }
}

/**
 * The PC's files: folders open in place, a file shows its preview and downloads from its button,
 * and a document or a photo from the phone uploads into the folder shown.
 */
@Composable
fun ColumnScope.FilesSection(api: AgentApi) {
    // The same context serves uploads, the camera, previews and downloads.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // listing stays null until the first load succeeds. While it is null the path line is empty,
    // there is no Up button and no entries are listed.
    val listing = remember { mutableStateOf<RemoteListing?>(null) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val uploading = remember { mutableStateOf(false) }
    // busyFile goes to openEntryPreview, and any non-null value keeps the progress bar visible.
    val busyFile = remember { mutableStateOf<String?>(null) }
    // A non-null preview opens the dialog, and dismissing it or pressing Close sets it back to
    // null.
    val preview = remember { mutableStateOf<FilePreview?>(null) }
    // Keyed on api, so the root ("") is loaded on first composition and again if a different api
    // instance is passed in.
    LaunchedEffect(api) { reload(loading, error, listing, "", api) }
    // The document picker and the camera hand their result here while the section is shown.
    DisposableEffect(Unit) {
        // A null uri, such as a cancelled picker, is ignored. Uploads run in the composition
        // scope, so leaving the section cancels them.
        val upload: (Uri?) -> Unit = { uri -> if (uri != null) scope.launch { uploadFile(context, uri, api, listing, uploading, loading, error) } }
        // Assigning here replaces any handler that was set before, and onDispose sets both to null
        // so results after leaving are dropped.
        Pickers.documentResult = upload
        // The camera result is uploaded only when ok is true.
        Pickers.captureResult = { ok, uri -> if (ok) upload(uri) }
        onDispose { Pickers.documentResult = null; Pickers.captureResult = null }
    }
    val current = listing.value
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f)) { ZSectionLabel("Файлы") }
        // Refresh reloads the folder shown, or the root when nothing has loaded yet.
        IconButton({ scope.launch { reload(loading, error, listing, current?.path.orEmpty(), api) } }) {
            Icon(Icons.Rounded.Refresh, "Обновить", tint = ZColor.Muted)
        }
    }
    // A blank path is shown as "/".
    Text(current?.path?.ifBlank { "/" } ?: "", color = ZColor.TextSoft, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(vertical = 6.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        val parent = current?.parent
        // Up appears only when the listing has a parent, and it loads that folder like any other.
        if (parent != null) ToolAction(Icons.Rounded.ArrowUpward, "Вверх", Modifier.weight(1f)) { scope.launch { openEntry(loading, error, listing, parent, api) } }
        // The returned action is invoked at once. The chosen document comes back through
        // Pickers.documentResult set above.
        ToolAction(Icons.Rounded.CloudUpload, "Загрузить", Modifier.weight(1f)) { ChatTabPickDocumentAction()() }
        // The photo arrives through Pickers.captureResult, which uploads it only when the capture
        // succeeded.
        ToolAction(Icons.Rounded.CameraAlt, "Снять фото", Modifier.weight(1f)) { takePhoto(context) }
    }
    // One bar covers loading, uploading and reading a file for preview.
    if (loading.value || uploading.value || busyFile.value != null) LinearProgressIndicator(Modifier.fillMaxWidth().padding(top = 8.dp), color = ZColor.Accent)
    // The error stays until a later successful reload clears it, and the last listing remains
    // visible under it.
    error.value?.let { Text(it, color = ZColor.Danger, style = MaterialTheme.typography.bodySmall) }
    // At the top level the PC lists its drives; each opens as a folder.
    val drives = current?.entries.orEmpty().filter { it.drive }
    if (drives.isNotEmpty()) {
        Row(Modifier.padding(top = 10.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Rounded.Storage, "Диски", tint = ZColor.Muted)
            Spacer(Modifier.width(8.dp))
            ZSectionLabel("Диски")
        }
        // A drive opens by its path, exactly like a folder.
        drives.forEach { drive -> DriveCard(drive) { scope.launch { openEntry(loading, error, listing, drive.path, api) } } }
    }
    // Drives are left out here because they are already shown as cards above.
    current?.entries?.filterNot { it.drive }?.forEach { entry ->
        Row(
            Modifier.fillMaxWidth().clickable {
                scope.launch {
                    // A folder replaces the listing. A file is read and shown in the preview
                    // dialog instead.
                    if (entry.dir) openEntry(loading, error, listing, entry.path, api)
                    else openEntryPreview(entry, context, busyFile, api, entry.path, preview)
                }
            }.padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(if (entry.dir) Icons.Rounded.Folder else Icons.Rounded.Description, null, tint = ZColor.Muted, modifier = Modifier.size(18.dp))
            Text(entry.name, color = ZColor.Text, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f).padding(start = 8.dp))
            // Only files get a download button. The entry's own path is passed as the remote path.
            if (!entry.dir) IconButton({ scope.launch { downloadEntry(context, entry, api, entry.path) } }) {
                Icon(Icons.Rounded.InsertDriveFile, "Скачать", Modifier.size(18.dp), tint = ZColor.Faint)
            }
        }
    }
    // The dialog shows the preview captured when this composition ran.
    preview.value?.let { shown ->
        AlertDialog(
            onDismissRequest = { preview.value = null },
            confirmButton = { TextButton({ preview.value = null }) { Text("Закрыть") } },
            title = { FilePreviewTitle(shown) },
            text = { FilePreviewBody(shown) },
            containerColor = ZColor.Surface,
        )
    }
}

/** One of the PC's drives: its name and free space; a tap opens it. */
@Composable
fun DriveCard(entry: RemoteEntry, onClick: () -> Unit) {
    // One shape is shared by the background and the border so their corners match.
    val shape = RoundedCornerShape(12.dp)
    // clickable sits before the inner padding, so the whole card, padding included, responds to a
    // tap.
    Column(
        Modifier.fillMaxWidth().padding(vertical = 4.dp).background(ZColor.Deep, shape).border(1.dp, ZColor.LineSoft, shape)
            .clickable(onClick = onClick).padding(12.dp),
    ) {
        Text(entry.name, color = ZColor.Text, style = MaterialTheme.typography.titleSmall)
        // The agent gives the free space in bytes; shown in GiB with one decimal.
        Text("%.1f ГБ свободно".format(entry.free / 1073741824.0), color = ZColor.Muted, style = MaterialTheme.typography.labelSmall)
    }
}

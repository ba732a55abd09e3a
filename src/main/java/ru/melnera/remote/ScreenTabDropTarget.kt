/*
 * Accepts drops of content URIs onto the screen tab and uploads each one to the computer with an
 * empty destination path. It then writes a count-based summary into dropNoticeState for display.
 * onDrop collects URIs synchronously and launches the uploads on the supplied scope, so it returns
 * true before any upload finishes.
 */
package ru.melnera.remote

import androidx.compose.ui.draganddrop.toAndroidDragEvent
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.DragAndDropTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Drag-And-Drop целевой узел для вкладки «Экран». Брошенные файл(ы) загружаются на
 * компьютер (пустой путь). dropNoticeState — текст итога под dnd-зоной.
 */
internal class ScreenTabDropTarget(
  private val api: AgentApi?,
  private val scope: CoroutineScope,
  private val context: Context,
  private val dropNoticeState: MutableState<String?>,
) : DragAndDropTarget {
  override fun onDrop(event: DragAndDropEvent): Boolean {
    // Ошибка чтения clipData даёт пустой список вместо падения.
    val uris = runCatching {
      // runCatching is inline, so this return exits onDrop itself and rejects a drop that has no
      // clipData.
      val clip = event.toAndroidDragEvent().clipData ?: return false
      var i = 0
      val list = ArrayList<Uri>()
      while (i < clip.itemCount) {
        val uri = clip.getItemAt(i).uri
        if (uri != null) list.add(uri)
        i++
      }
      list
    }.getOrDefault(emptyList())
    if (uris.isEmpty() || api == null) return false

    scope.launch {
      var ok = 0
      for (uri in uris) {
        // Items whose metadata query yields null are skipped and not counted. The opened stream is
        // closed because the upload lambda reopens the URI.
        val picked = FileTransfer.queryPicked(context, uri) ?: continue
        picked.stream.close()
        val result = api.uploadStream("", picked.name, picked.size) { context.contentResolver.openInputStream(uri) }
        if (result.isSuccess) ok++
      }
      // For example, with 3 URIs of which 2 succeed this shows a count of 2; only zero successes
      // gives the failure text.
      dropNoticeState.value = if (ok > 0) "Загружено на ПК: $ok" else "Не удалось загрузить"
      ZLog.info("files", "Перетаскивание: загружено $ok файлов")
    }
    return true
  }
}

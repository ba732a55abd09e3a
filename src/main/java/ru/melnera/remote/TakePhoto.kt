/*
 * Prepares a timestamped JPEG in the cache downloads folder and hands its content URI to the
 * camera picker; any failure is logged and toasted.
 */
package ru.melnera.remote

import android.content.Context
import android.widget.Toast
import androidx.core.content.FileProvider

/** Снять фото камерой во временный файл в кэше. */
fun takePhoto(context: Context) {
  runCatching {
    val dir = java.io.File(context.cacheDir, "downloads").apply { mkdirs() }
    val out = java.io.File(dir, "scan-${System.currentTimeMillis()}.jpg")
    // Authority must match the app's FileProvider.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.updates", out)
    Pickers.takePhoto(uri)
  }.onFailure { e ->
    ZLog.error("files", "Камера недоступна", e)
    Toast.makeText(context, "Камера недоступна на этом устройстве", Toast.LENGTH_LONG).show()
  }
}

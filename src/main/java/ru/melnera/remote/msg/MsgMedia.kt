package ru.melnera.remote.msg

import android.graphics.Bitmap
import android.util.LruCache
import java.io.File

/** Downloaded pictures: files in the cache folder, and the decoded ones kept in memory. */
class MsgMedia(val api: MsgApi, cacheDir: File) {
    val dir = File(cacheDir, "msg-media").apply { mkdirs() }

    /** An eighth of the app's memory, counted in bytes. */
    val bitmaps = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8).toInt()) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }
}

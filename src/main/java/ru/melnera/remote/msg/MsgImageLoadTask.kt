/*
 * Loads a message image by id as a Compose ImageBitmap, first from the shared media.bitmaps cache,
 * then from a file in media.dir, downloading it through media.api when no non-empty file exists.
 * The id-derived file and temp paths must both resolve inside media.dir, or nothing is loaded.
 * Decoding reads the image size first, then decodes at a reduced sample size. A successfully
 * decoded bitmap is put into the cache, so later calls skip file access. Any failure returns null.
 */
package ru.melnera.remote.msg

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File
import java.io.IOException

internal class MsgImageLoadTask(private val media: MsgMedia, private val mediaId: String) {
    fun load(): ImageBitmap? {
        val id = mediaId
        val bitmaps = media.bitmaps
        var bmp = bitmaps[id]
        if (bmp == null) {
            val d = media.dir
            val cand = File(d, id)
            // The temp path is checked too because download writes to it, so an id containing
            // something like ".." cannot write outside the media directory.
            val file = if (isWithin(d, cand) && isWithin(d, File(d, "$id.tmp"))) resolveFile(d, id, cand) else null
            if (file != null) {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(file.absolutePath, bounds)
                // Downsample by powers of two until both sides fit within 2560 px.
                var scale = 1
                // If the bounds decode fails, outWidth and outHeight are -1, the loop is skipped
                // and scale stays 1. For 6000x4000 the scale goes 2 (3000 too wide), then 4
                // (1500x1000 fits). Once scale passes 16 the loop stops, so the largest sample
                // size is 32.
                while (bounds.outWidth / scale > 2560 || bounds.outHeight / scale > 2560) {
                    scale *= 2
                    if (scale > 16) break
                }
                val opts = BitmapFactory.Options().apply { inSampleSize = scale }
                bmp = BitmapFactory.decodeFile(file.absolutePath, opts)
                if (bmp != null) bitmaps.put(id, bmp)
            }
        }
        return bmp?.asImageBitmap()
    }

    private fun isWithin(dir: File, f: File): Boolean = try {
        val base = dir.canonicalFile.path
        val path = f.canonicalFile.path
        // The trailing separator stops a sibling such as "media2" from matching a base of "media".
        // A canonicalization IOException counts as outside.
        path.startsWith(if (base.endsWith(File.separator)) base else base + File.separator)
    } catch (e: IOException) { false }

    private fun resolveFile(dir: File, id: String, cand: File): File? =
        if (cand.exists() && cand.length() > 0) cand else download(dir, id, cand)

    // Downloads into a temporary file first, then moves it into place.
    private fun download(dir: File, id: String, out: File): File? = try {
        media.api.http.newCall(media.api.mediaRequest(id)).execute().use { resp ->
            if (!resp.isSuccessful) null else {
                val body = resp.body ?: return@use null
                val tmp = File(dir, "$id.tmp")
                body.source().inputStream().use { input ->
                    tmp.outputStream().use { input.copyTo(it) }
                }
                if (out.exists()) out.delete()
                // If the rename fails, the file is copied instead and the temp file is removed. A
                // failed response, a null body or any thrown error yields null.
                if (!tmp.renameTo(out)) {
                    tmp.copyTo(out)
                    tmp.delete()
                }
                out
            }
        }
    } catch (e: Throwable) { null }
}

/*
 * Runs the image load on the IO dispatcher and writes its result, which may be null, into the
 * given Compose state once the load finishes.
 */
package ru.melnera.remote.msg

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MsgImageLoader(private val media: MsgMedia, private val mediaId: String) {
    suspend operator fun invoke(bitmapState: MutableState<ImageBitmap?>) {
        bitmapState.value = withContext(Dispatchers.IO) { MsgImageLoadTask(media, mediaId).load() }
    }
}

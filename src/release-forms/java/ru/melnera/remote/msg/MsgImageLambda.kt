/*
 * Function object that, when invoked with a Composer, calls MsgImage again with the stored media,
 * id, modifier and content scale. It passes the stored changed flags, with the lowest bit set,
 * through updateChangedFlags, and passes the default mask unchanged.
 */
package ru.melnera.remote.msg

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

private class MsgImageLambda(
    private val media: MsgMedia,
    private val mediaId: String,
    private val modifier: Modifier,
    private val contentScale: ContentScale,
    private val changed: Int,
    private val default: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        MsgImage(media, mediaId, modifier, contentScale, p1, updateChangedFlags(changed or 1), default)
    }
}

/*
 * Builds the chat's message list items and the video surface. The list callback reads the snapshot
 * list each time it runs and opens a photo full screen by writing its media id into shared state.
 * The video callback creates a TextureView, publishes it through state and attaches the player to
 * it.
 */
package ru.melnera.remote.msg

import android.content.Context
import android.view.TextureView
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Lambda

/** Лямбда [MsgChat]: список сообщений. */
internal class MsgChatListLambda(
    private val list: SnapshotStateList<MsgMessage>,
    private val store: MsgStore,
    private val fullScreenPhotoId: MutableState<String?>,
) : Lambda<Unit>(1), Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        // Items are keyed by message id so each keeps its state when messages are inserted or
        // moved. Compose requires these keys to be unique within the list.
        lazyListScope.items(
            count = list.size,
            key = { i -> list[i].id },
        ) { i ->
            MsgChatItem(
                msg = list[i],
                store = store,
                onPhotoClick = { mediaId ->
                    fullScreenPhotoId.value = mediaId
                },
            )
        }
    }
}

/** Лямбда [MsgChat]: создаёт [TextureView] и подключает к нему плеер. */
internal class MsgChatVideoViewLambda(
    private val textureViewState: MutableState<TextureView?>,
    private val player: ExoPlayer,
    // Выставляется в true, если подключить вывод видео не удалось.
    private val playbackFailed: MutableState<Boolean>,
) : Lambda<TextureView>(1), Function1<Context, TextureView> {
    override fun invoke(context: Context): TextureView {
        val tv = TextureView(context)
        // The view is stored before the player is attached, so it stays reachable even if
        // attaching fails. An exception from setVideoTextureView only sets playbackFailed, and the
        // view is still returned for display.
        textureViewState.value = tv
        runCatching { player.setVideoTextureView(tv) }
            .onFailure { playbackFailed.value = true }
        return tv
    }
}

/*
 * Builds a looping media player for a video note inside a Compose disposable effect, publishes it
 * through state holders and returns a result that releases it when the effect ends.
 */
package ru.melnera.remote.msg

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/** Создаёт зацикленный плеер кружка; при ошибке создания плеер остаётся null. */
internal fun DisposableEffectScope.startVideoNotePlayer(
    context: Context,
    api: MsgApi,
    mediaId: String,
    readyDelegate: MutableState<Boolean>,
    failedDelegate: MutableState<Boolean>,
    playerDelegate: MutableState<ExoPlayer?>,
): DisposableEffectResult {
    // Any exception while building or preparing the player is swallowed by getOrNull, so the state
    // gets null and the disposer has nothing to release.
    val player = runCatching {
        val exoplayer = ExoPlayer.Builder(context).build()
        // Repeating the single item makes the note loop, and the listener only ever sets ready and
        // failed to true, never back to false.
        exoplayer.repeatMode = Player.REPEAT_MODE_ONE
        exoplayer.addListener(MsgVideoNoteListener(readyDelegate, failedDelegate))
        val tokenStored = api.getToken() ?: ""
        // The token goes in the query string, since no request headers are set on this player.
        exoplayer.setMediaItem(MediaItem.fromUri(MsgApi.url("/api/media/" + mediaId + "?token=" + tokenStored)))
        exoplayer.prepare()
        exoplayer.playWhenReady = true
        exoplayer
    }.getOrNull()
    // Publishing the player lets pollVideoNote read it; that loop ends once this state is null
    // again.
    playerDelegate.value = player
    return MsgVideoNoteDisposable(playerDelegate, player)
}

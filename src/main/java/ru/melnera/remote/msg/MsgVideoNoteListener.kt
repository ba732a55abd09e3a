/*
 * Media3 player listener that copies playback events into Compose state. Reaching STATE_READY sets
 * ready to true, and any player error sets failed to true. Neither flag is reset to false here.
 */
package ru.melnera.remote.msg

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

internal class MsgVideoNoteListener(
    private val ready: MutableState<Boolean>,
    private val failed: MutableState<Boolean>,
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_READY) ready.value = true
    }
    override fun onPlayerError(error: PlaybackException) {
        failed.value = true
    }
}

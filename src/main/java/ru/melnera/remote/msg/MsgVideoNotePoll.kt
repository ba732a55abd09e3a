/*
 * Copies a video note player's playing flag and progress fraction into Compose state every 120 ms
 * until the player state becomes null.
 */
package ru.melnera.remote.msg

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

/** Раз в 120 мс обновляет состояние воспроизведения и прогресс, пока плеер существует. */
internal suspend fun pollVideoNote(
    playerDelegate: MutableState<ExoPlayer?>,
    playingDelegate: MutableState<Boolean>,
    progressDelegate: MutableState<Float>,
) {
    while (true) {
        // Ends the loop once disposal has cleared the player state.
        val player = playerDelegate.value ?: return
        runCatching {
            playingDelegate.value = player.isPlaying
            val duration = player.duration
            // Duration is not positive before the media is known, which gives 0; a position of
            // 3000 ms in a 12000 ms note gives 0.25.
            progressDelegate.value = if (duration > 0L) {
                (player.currentPosition.toFloat() / duration.toFloat()).coerceIn(0f, 1f)
            } else {
                0f
            }
        }
        delay(120)
    }
}

/*
 * Disposal results for Compose effects: one clears and releases a video note player, one tears
 * down a remote client connection with its store jobs, and one stops an active recording, each
 * running when its effect leaves composition or restarts.
 */
package ru.melnera.remote.msg

import androidx.camera.video.Recording
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import ru.melnera.remote.OcStore
import ru.melnera.remote.RemoteClient

/** Убирает плеер кружка из состояния и освобождает его. */
internal class MsgVideoNoteDisposable(
    private val playerDelegate: MutableState<ExoPlayer?>,
    private val player: ExoPlayer?,
) : DisposableEffectResult {

    override fun dispose() {
        // Clearing the state before release makes pollVideoNote return on its next tick, and any
        // error from release is ignored.
        playerDelegate.value = null
        runCatching {
            player?.release()
        }
    }
}

/** Закрывает соединение с удалённым клиентом и останавливает все задачи [OcStore]. */
internal fun DisposableEffectScope.disconnectOnDispose(
    remoteClient: RemoteClient,
    ocStore: OcStore,
): DisposableEffectResult = onDispose {
    // Reconnect is switched off and cancelled before the socket is closed with 1000, the WebSocket
    // normal closure code.
    remoteClient.autoReconnect = false
    remoteClient.cancelReconnect()
    remoteClient.socket?.close(1000, "bye")
    remoteClient.socket = null
    // The client's fields go back to their disconnected values, so status, frame count, fps and
    // video readiness show nothing stale.
    remoteClient.connected = false
    remoteClient.status = "Нет подключения"
    remoteClient.frames = 0
    remoteClient.fps = 0f
    remoteClient.videoReady = false
    remoteClient.decoder.reset()
    remoteClient.udp.stop()
    remoteClient.useUdp = false
    // The store is marked not started and its event, poll, refresh and sessions jobs are
    // cancelled; only events is also set to null.
    ocStore.started = false
    ocStore.events?.cancel()
    ocStore.events = null
    ocStore.pollJob?.cancel()
    ocStore.refreshJob?.cancel()
    ocStore.sessionsJob?.cancel()
}

/** Отмечает остановку и закрывает текущую запись, если она идёт. */
internal fun DisposableEffectScope.closeRecordingOnDispose(
    stoppedState: MutableState<Boolean>,
    recordingState: MutableState<Recording?>,
): DisposableEffectResult = onDispose {
    // The flag is set before closing, and with no recording only the flag changes.
    stoppedState.value = true
    recordingState.value?.close()
}

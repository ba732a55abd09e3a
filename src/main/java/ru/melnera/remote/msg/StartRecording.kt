/*
 * Starts a recording from the bound capture into a cache file named by the current millisecond
 * time, and publishes the Recording in active so callers can stop it. When the Finalize event
 * arrives, active is cleared. Then, on the main thread, the file goes to onNote with its length in
 * milliseconds, or it is deleted when cancelled is set or the event reports an error.
 */
package ru.melnera.remote.msg

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import java.io.File

// Records a video note into the cache dir; the file goes to onNote unless cancelled or failed.
internal fun startRecording(
    context: Context, videoCapture: MutableState<VideoCapture<Recorder>?>,
    cameraError: MutableState<String?>, active: MutableState<Recording?>,
    onNote: (File, Long) -> Unit, cancelled: MutableState<Boolean>
) {
    val capture = videoCapture.value
    if (capture == null) {
        // An existing camera error is kept rather than replaced by the generic not-ready text.
        cameraError.value = cameraError.value ?: "камера не готова"
        return
    }
    val file = File(context.cacheDir, "note-${System.currentTimeMillis()}.mp4")
    try {
        val pending = capture.output
            .prepareRecording(context, FileOutputOptions.Builder(file).build())
            .apply {
                if (ContextCompat.checkSelfPermission(
                        context, android.Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Audio is added only while microphone permission is held; otherwise the note
                    // has no sound.
                    withAudioEnabled()
                }
            }
        val main = Handler(Looper.getMainLooper())
        active.value = pending.start(ContextCompat.getMainExecutor(context)) { event ->
            if (event is VideoRecordEvent.Finalize) {
                active.value = null
                main.post {
                    // cancelled is read only at finalization, so it must be set before the
                    // recording is stopped.
                    if (cancelled.value || event.hasError()) {
                        file.delete()
                        if (event.hasError()) cameraError.value = "запись не удалась"
                    } else {
                        // Converts nanoseconds to milliseconds; for example, 2_500_000_000 ns
                        // becomes 2500.
                        onNote(file, event.recordingStats.recordedDurationNanos / 1_000_000)
                    }
                }
            }
        }
    } catch (failure: Throwable) {
        // Any failure while preparing or starting removes the file and clears active.
        file.delete()
        active.value = null
        cameraError.value = failure.message ?: failure.javaClass.simpleName
    }
}

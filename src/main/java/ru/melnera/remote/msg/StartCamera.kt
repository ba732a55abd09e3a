/*
 * Obtains the process camera provider without blocking, then binds a preview and a video capture
 * use case to the given lifecycle. Results go out only through shared Compose state: success
 * stores the bound capture and clears cameraError, while any throwable nulls videoCapture and
 * stores a message. startRecording reads the same videoCapture and stops early when it is null, so
 * this must succeed first.
 */
package ru.melnera.remote.msg

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import androidx.camera.view.PreviewView
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

// Binds a front-camera preview and an SD video capture to the lifecycle.
internal suspend fun startCamera(
    context: Context, lifecycleOwner: LifecycleOwner,
    permissionsGranted: MutableState<Boolean>, previewView: PreviewView,
    videoCapture: MutableState<VideoCapture<Recorder>?>, cameraError: MutableState<String?>
) {
    // Without permission nothing is bound, and the earlier state is left as it was.
    if (!permissionsGranted.value) return
    try {
        val providerFuture = ProcessCameraProvider.getInstance(context)
        // Suspends until the future completes; the listener runs on the main executor, so get()
        // returns at once.
        val cameraProvider = suspendCancellableCoroutine<ProcessCameraProvider> { continuation ->
            providerFuture.addListener(
                { continuation.resume(providerFuture.get()) },
                ContextCompat.getMainExecutor(context)
            )
        }
        val preview = Preview.Builder().build().apply {
            setSurfaceProvider(previewView.surfaceProvider)
        }
        // Prefers SD; if the camera lacks it, a lower quality is tried, then a higher one.
        val recorder = Recorder.Builder().setQualitySelector(
            QualitySelector.from(
                Quality.SD,
                FallbackStrategy.lowerQualityOrHigherThan(Quality.SD)
            )
        ).build()
        val capture = VideoCapture.withOutput(recorder)
        // Clearing earlier bindings first lets a repeat call rebind without stacking use cases.
        cameraProvider.unbindAll()
        cameraProvider.bindToLifecycle(
            lifecycleOwner,
            CameraSelector.DEFAULT_FRONT_CAMERA,
            preview,
            capture
        )
        videoCapture.value = capture
        cameraError.value = null
    } catch (failure: Throwable) {
        videoCapture.value = null
        // Some throwables carry no message, so the class name is shown instead.
        cameraError.value = failure.message ?: failure.javaClass.simpleName
    }
}

package ru.melnera.remote

import android.view.SurfaceView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

// ───── Видео ─────────────────────────────────────────────────────────────────────

@Composable
fun VideoSurface(decoder: H264Decoder, modifier: Modifier) {
    // Remembered per decoder, so the same callback object is registered once with the holder and
    // gives the surface to this decoder.
    val callback = remember(decoder) { VideoSurfaceCallback(decoder) }
    // The factory runs once per view; the empty update means later recompositions leave the view
    // and its holder callback as they are.
    AndroidView(factory = { ctx -> SurfaceView(ctx).apply { holder.addCallback(callback) } }, modifier = modifier, update = {})
    // When this leaves composition, or the decoder key changes, the decoder it was keyed on lets
    // go of the surface.
    DisposableEffect(decoder) { DisposeHandle(1, decoder) }
}

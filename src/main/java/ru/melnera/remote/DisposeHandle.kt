package ru.melnera.remote

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/**
 * Cleanup run when a view leaves the composition: [classId] 0 tears down the
 * browser's [WebView], any other value detaches the [H264Decoder] surface.
 */
class DisposeHandle(
    private val classId: Int,
    private val target: Any
) : DisposableEffectResult {

    /**
     * The scope is not stored; this constructor always picks the WebView teardown (classId 0).
     */
    constructor(scope: DisposableEffectScope, view: WebView) : this(0, view)

    override fun dispose() {
        when (classId) {
            0 -> {
                // The cast sits outside runCatching, so a target that is not a WebView throws
                // here.
                val view = target as WebView
                // Failures while tearing the view down are ignored.
                runCatching {
                    view.stopLoading()
                    view.loadUrl("about:blank")
                    view.removeAllViews()
                    view.destroy()
                }
            }

            else -> (target as H264Decoder).detachSurface()
        }
    }
}

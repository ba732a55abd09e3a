package ru.melnera.remote

import androidx.compose.runtime.Composable

// Re-runs VideoCanvas with the arguments it was first composed with.
class VideoCanvasRecompose(
    private val remote: RemoteClient,
    private val h264: Boolean,
    private val sourceWidth: Int,
    private val sourceHeight: Int
) {
    /**
     * Fields are fixed at construction; new arguments need a new instance.
     */
    @Composable
    operator fun invoke() {
        VideoCanvas(remote, h264, sourceWidth, sourceHeight)
    }
}

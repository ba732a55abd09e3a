package ru.melnera.remote

import android.view.SurfaceHolder

internal class VideoSurfaceCallback(private val decoder: H264Decoder) : SurfaceHolder.Callback {
    // на каждую новую или изменённую поверхность кодек переставляем заново,
    // при уничтожении – отвязываем
    override fun surfaceCreated(holder: SurfaceHolder) = decoder.attachSurface(holder.surface)
    /**
     * A size or format change also reattaches the surface, not only creation.
     */
    override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int
    ) = decoder.attachSurface(holder.surface)

    /**
     * From here until the next surfaceCreated, the decoder holds no surface.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder): Unit = decoder.detachSurface()
}

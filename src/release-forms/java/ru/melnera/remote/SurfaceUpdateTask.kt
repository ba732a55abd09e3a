/*
 * Writes new rotation values into a CameraX SurfaceEdge and calls notifyTransformationInfoUpdate
 * only when the target rotation or the rotation degrees changed.
 */
package ru.melnera.remote

import androidx.camera.core.processing.SurfaceEdge

class SurfaceUpdateTask(
    private val surface: SurfaceEdge,
    private val rotationDegrees: Int,
    private val previewRotationDegrees: Int,
) : Runnable {
    override fun run() {
        // Kept so that an unchanged update can return early.
        val oldRotation = surface.mRotationDegrees
        surface.mRotationDegrees = rotationDegrees
        if (surface.mTargetRotation != previewRotationDegrees) {
            surface.mTargetRotation = previewRotationDegrees
        } else if (oldRotation == rotationDegrees) {
            // No changes.
            return
        }
        surface.notifyTransformationInfoUpdate()
    }
}

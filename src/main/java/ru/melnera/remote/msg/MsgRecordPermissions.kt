/*
 * Asks for camera and microphone access through the Compose launcher, but only while the shared
 * granted flag is still false.
 */
package ru.melnera.remote.msg

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal fun requestPermissions(
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    permissionsGranted: MutableState<Boolean>
) {
    if (!permissionsGranted.value) {
        val permissions = arrayOf(
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO
        )
        // The result arrives in the launcher's callback; this function never sets
        // permissionsGranted itself.
        permissionLauncher.launch(permissions)
    }
}

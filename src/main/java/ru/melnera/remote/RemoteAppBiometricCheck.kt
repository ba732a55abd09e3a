/*
 * Marks the app unlocked at once when the stored biometric preference is off or unset.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState

suspend fun checkBiometricPreference(
    settings: AppSettings,
    unlockedState: MutableState<Boolean>,
) {
    if (!settings.prefs.getBoolean("biometric", false)) {
        unlockedState.value = true
    }
}

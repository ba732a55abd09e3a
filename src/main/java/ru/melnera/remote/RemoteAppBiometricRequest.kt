package ru.melnera.remote

import androidx.compose.runtime.MutableState

/**
 * Does nothing when biometric is off, because checkBiometricPreference already unlocks in that
 * case.
 */
suspend fun requestBiometricUnlock(
    settings: AppSettings,
    requestBiometric: ((() -> Unit) -> Unit),
    unlockedState: MutableState<Boolean>,
) {
    if (settings.prefs.getBoolean("biometric", false)) {
        // Unlocks the app once the biometric prompt succeeds
        requestBiometric { unlockedState.value = true }
    }
}

package ru.melnera.remote

import androidx.compose.runtime.MutableState

/**
 * Does nothing when biometric is off, because checkBiometricPreference already unlocks in that
 * case.
 */
suspend fun requestBiometricUnlock(
    settings: AppSettings,
    requestBiometric: ((Boolean) -> Unit) -> Unit,
    unlockedState: MutableState<Boolean>,
) {
    if (settings.prefs.getBoolean("biometric", false)) {
        // Unlocks the app once the biometric prompt succeeds; a refusal keeps it locked.
        requestBiometric { ok -> if (ok) unlockedState.value = true }
    }
}

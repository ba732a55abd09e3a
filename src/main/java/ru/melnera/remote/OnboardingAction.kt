/*
 * A callback object: mode 0 marks onboarding finished and persists it, and any other mode flips
 * onboarded and saves the new value under the "mini" key.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState
import androidx.core.content.edit

class OnboardingAction(
    private val settings: AppSettings,
    private val onboarded: MutableState<Boolean>,
    private val mode: Int
) : () -> Unit {
    override fun invoke() = when (mode) {
        0 -> {
            settings.prefs.edit { putBoolean("onboarding", true) }
            onboarded.value = true
        }
        else -> {
            val next = !onboarded.value
            onboarded.value = next
            settings.prefs.edit { putBoolean("mini", next) }
        }
    }

}

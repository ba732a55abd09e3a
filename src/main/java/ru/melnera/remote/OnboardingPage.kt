/*
 * Holds the icon, title, body text and accent colour for one onboarding step.
 */
package ru.melnera.remote

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class OnboardingPage(
    val icon: ImageVector,
    val title: String,
    val body: String,
    val accent: Color,
)

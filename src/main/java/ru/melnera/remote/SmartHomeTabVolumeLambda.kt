package ru.melnera.remote

import androidx.compose.foundation.ScrollState

internal class SmartHomeTabVolumeLambda(
    private val volume: Int,
    private val classId: Int,
) : () -> Any {

    override fun invoke(): Any {
        return when (classId) {
            // Maps 0–25 onto 0–1, for example 10 gives 0.4. Anything beyond that range is clamped.
            0 -> (volume / 25f).coerceIn(0f, 1f)
            else -> ScrollState(volume)
        }
    }
}

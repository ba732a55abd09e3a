package ru.melnera.remote

import androidx.compose.foundation.ScrollState

/**
 * The library body (foundation's rememberScrollState initialiser) that shares the class
 * VolumeProgress with the volume bar's progress; not built.
 */
internal class VolumeProgress(
    private val volume: Int,
    private val classId: Int,
) : () -> Any {

    override fun invoke(): Any {
        return when (classId) {
            else -> ScrollState(volume)
        }
    }
}

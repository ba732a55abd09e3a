package ru.melnera.remote

import androidx.compose.foundation.ScrollState

/**
 * The library body (foundation's rememberScrollState initialiser) that R8 merged into
 * SmartHomeTabVolumeLambda beside the volume bar's progress, as decompiled; not built.
 */
internal class SmartHomeTabVolumeLambda(
    private val volume: Int,
    private val classId: Int,
) : () -> Any {

    override fun invoke(): Any {
        return when (classId) {
            else -> ScrollState(volume)
        }
    }
}

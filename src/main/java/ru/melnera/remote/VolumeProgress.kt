package ru.melnera.remote

/**
 * The volume card's progress: the box's volume as a share of its 0–25 scale. The library body
 * that shares this class is kept in src/release-forms.
 */
internal class VolumeProgress(
    private val volume: Int,
) : () -> Float {

    override fun invoke(): Float {
        // Maps 0–25 onto 0–1, for example 10 gives 0.4. Anything beyond that range is clamped.
        return (volume / 25f).coerceIn(0f, 1f)
    }
}

package ru.melnera.remote

/**
 * Steps holds elements of any type; callers must check each element's type before use.
 */
data class GameLaunchResult(val ok: Boolean, val error: String?, val steps: List<*>)

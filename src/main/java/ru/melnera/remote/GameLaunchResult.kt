package ru.melnera.remote

/** Outcome of a game launch or stop; steps are the agent's "name: detail" lines. */
data class GameLaunchResult(val ok: Boolean, val error: String?, val steps: List<String>)

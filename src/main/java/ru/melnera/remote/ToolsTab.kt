package ru.melnera.remote

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.delay

suspend fun collectSystemStats(
    api: AgentApi,
    cpuHistory: SnapshotStateList<Float>,
    memoryHistory: SnapshotStateList<Float>,
    networkHistory: SnapshotStateList<Float>,
    stats: MutableState<SystemStats?>,
    error: MutableState<String?>,
) {
    // Ends only when the calling coroutine is cancelled; delay throws then.
    while (true) {
        val result = runCatching { api.stats() }
        result.onSuccess {
            stats.value = it
            error.value = null
            pushHistory(cpuHistory, it.cpu.toFloat())
            pushHistory(memoryHistory, it.memoryPercent)
            pushHistory(networkHistory, it.networkMbps.toFloat())
        }.onFailure {
            // Keeps the last stats and history, so a failed poll adds no sample.
            error.value = it.message
        }
        delay(2_000)
    }
}

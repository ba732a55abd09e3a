package ru.melnera.remote

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/** The PC tools: the computer's figures, the clipboard both ways, its files, and power. */
@Composable
fun ToolsTab(api: AgentApi, store: OcStore) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    val stats = remember { mutableStateOf<SystemStats?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val cpuHistory = remember { mutableStateListOf<Float>() }
    val memoryHistory = remember { mutableStateListOf<Float>() }
    val networkHistory = remember { mutableStateListOf<Float>() }
    val clipboardPreview = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(api) { collectSystemStats(api, cpuHistory, memoryHistory, networkHistory, stats, error) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ZCard { ToolsTabSystemSectionLambda(stats, error, 0)(this) }
        ZCard { ClipboardCardContent(scope, context, clipboard, api, clipboardPreview) }
        ZCard { FilesSection(api) }
        ZCard { LogSheetLambda(scope, api, context, 2).systemSection(this) }
    }
}

/** Adds a sample, keeping the last 60 (two minutes at one poll every 2 s). */
fun pushHistory(history: SnapshotStateList<Float>, value: Number) {
    history.add(value.toFloat())
    while (history.size > 60) history.removeAt(0)
}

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

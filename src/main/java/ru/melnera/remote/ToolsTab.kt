package ru.melnera.remote

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/** The PC tools: the computer's figures, the clipboard both ways, its files, the open session's tasks, and power. */
@Composable
fun ToolsTab(api: AgentApi, store: OcStore) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // Stays null until the first successful poll; error holds the last failure's message.
    val stats = remember { mutableStateOf<SystemStats?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Snapshot lists, so samples the loop appends are observed by Compose.
    val cpuHistory = remember { mutableStateListOf<Float>() }
    val memoryHistory = remember { mutableStateListOf<Float>() }
    val networkHistory = remember { mutableStateListOf<Float>() }
    val clipboardPreview = remember { mutableStateOf<String?>(null) }
    // Keyed on api, so a new api cancels the running loop and starts another; the remembered
    // histories are unkeyed and keep their samples.
    LaunchedEffect(api) { collectSystemStats(api, cpuHistory, memoryHistory, networkHistory, stats, error) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ZCard { DeviceCardContents(stats, error, 0)(this) }
        ZCard { ClipboardCardContent(scope, context, clipboard, api, clipboardPreview) }
        ZCard { FilesSection(api) }
        ZCard { TasksSection(store) }
        ZCard { SheetAndCardContents(scope, api, context, 2).systemSection(this) }
    }
}

/**
 * The open session's todos by status: to do, in progress and done, marked as the todo sheet marks
 * them (a status other than in progress or completed counts as still to do).
 */
@Composable
fun TasksSection(store: OcStore) {
    val todos = store.todos
    // Only the exact status "completed" counts, so with 2 of 5 completed the header reads "2/5".
    val done = todos.count { it.status == "completed" }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f)) { ZSectionLabel("Задачи · $done/${todos.size}") }
        TodoProgress(done, todos.size)
    }
    if (todos.isEmpty()) Text("Задач нет", color = ZColor.Muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 8.dp))
    for ((status, title) in listOf("pending" to "К выполнению", "in_progress" to "В работе", "completed" to "Готово")) {
        // Comparing icons, not status strings, is what sends unrecognised statuses into the first
        // group, since they share its icon.
        val group = todos.filter { todoIcon(it.status) == todoIcon(status) }
        // An empty group draws no header at all.
        if (group.isEmpty()) continue
        Row(Modifier.padding(top = 12.dp, bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(todoIcon(status), null, Modifier.size(16.dp), tint = if (status == "in_progress") ZColor.Accent else ZColor.Muted)
            Spacer(Modifier.width(8.dp))
            Text("$title · ${group.size}", color = ZColor.TextSoft, style = MaterialTheme.typography.labelMedium)
        }
        // Each todo as a card with its priority; a long column scrolls within its own height.
        LazyColumn(Modifier.heightIn(max = 320.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(group.size) { ChatSheetsItemContent(3, group)(this, it) }
        }
    }
}

/** Adds a sample, keeping the last 60 (two minutes at one poll every 2 s). */
fun pushHistory(history: SnapshotStateList<Float>, value: Number) {
    history.add(value.toFloat())
    // Drops the oldest first; with 61 samples, index 0 goes and the newest 60 remain.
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
    // Never returns on its own; it ends only when the calling coroutine is cancelled.
    while (true) {
        // A failed request is caught, so one error does not stop polling, and stats keeps the last
        // good value.
        val result = runCatching { api.stats() }
        result.onSuccess {
            stats.value = it
            // A success clears any earlier error.
            error.value = null
            pushHistory(cpuHistory, it.cpu.toFloat())
            pushHistory(memoryHistory, it.memoryPercent)
            pushHistory(networkHistory, it.networkMbps.toFloat())
        }.onFailure {
            error.value = it.message
        }
        // The wait follows each attempt, so the period is two seconds plus the request time.
        delay(2_000)
    }
}

package ru.melnera.remote

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun QuickEditSheet(buttons: List<QuickButton>, onSave: (List<Pair<String, String>>) -> Unit, onClose: () -> Unit) {
    // remember has no key, so the fields are seeded from buttons only once; a later change to
    // buttons does not reset edits while this sheet stays on screen.
    var state by remember { mutableStateOf(buttons.map { it.title to it.prompt }) }

    Sheet("Быстрые кнопки", onClose) {
        Column(Modifier.padding(16.dp)) {
            // Each edit swaps in a fresh copied list, because state only notices a new list object
            // and would miss an in-place change; the untouched half of the pair comes from this
            // pass.
            state.forEachIndexed { index, (title, prompt) ->
                OutlinedTextField(
                    value = title,
                    onValueChange = { v -> state = state.toMutableList().also { it[index] = v to prompt } },
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = prompt,
                    onValueChange = { v -> state = state.toMutableList().also { it[index] = title to v } },
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The saved list always has the same length and order as buttons, since rows can be
            // edited but never added or removed.
            TextButton(onClick = { onSave(state) }) { Text("Сохранить") }
        }
    }
}
@Composable
fun CommandsSheet(commands: List<CommandInfo>, onRun: (CommandInfo, String) -> Unit, onClose: () -> Unit) {
    var confirmTarget by remember { mutableStateOf<CommandInfo?>(null) }
    var confirmText by remember { mutableStateOf("") }

    Sheet("Команды", onClose) {
        LazyColumn {
            items(commands) { cmd ->
                ListItem(
                    headlineContent = { Text(cmd.name) },
                    modifier = Modifier.clickable {
                        // Cleared before the target is set, so the dialog opens empty rather than
                        // holding text typed for the previous command.
                        confirmText = ""
                        confirmTarget = cmd
                    }
                )
            }
        }
    }

    // Drawn outside the sheet, so the dialog appears on top while the sheet stays open.
    confirmTarget?.let { cmd -> AlertDialog(
        onDismissRequest = { confirmTarget = null },
        confirmButton = {
            TextButton(onClick = {
                onRun(cmd, confirmText)
                confirmTarget = null
            }) { Text("Выполнить") }
        },
        dismissButton = { TextButton(onClick = { confirmTarget = null }) { Text("Отмена") } },
        title = { Text(cmd.name) },
        text = { OutlinedTextField(value = confirmText, onValueChange = { confirmText = it }) }
    ) }
}
@Composable
fun AgentSheet(agents: List<Any>, current: String?, onPick: (String) -> Unit, onClose: () -> Unit) {
    Sheet("Агент", onClose) {
        LazyColumn {
            // Agents are shown, compared with current and handed to onPick by their toString()
            // text alone.
            items(agents) { agent ->
                val name = agent.toString()
                ListItem(
                    headlineContent = { Text(name) },
                    leadingContent = { RadioButton(selected = name == current, onClick = null) },
                    modifier = Modifier.clickable { onPick(name) }
                )
            }
        }
    }
}
@Composable
fun ConfirmDialog(text: String, onConfirm: () -> Unit, onClose: () -> Unit) {
    // onConfirm does not close the dialog; the caller must also dismiss it.
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClick = onConfirm) { Text("Удалить") } },
        dismissButton = { TextButton(onClick = onClose) { Text("Отмена") } },
        title = { Text("Удалить сессию?") },
        text = { Text(text) }
    )
}
@Composable
fun RenameDialog(current: String, onRename: (String) -> Unit, onClose: () -> Unit) {
    // Seeded from current only once; later changes to current do not replace what the user typed.
    var value by remember { mutableStateOf(current) }

    // The text is passed to onRename as typed, blank or untrimmed, and the dialog stays open until
    // the caller closes it.
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClick = { onRename(value) }) { Text("Сохранить") } },
        dismissButton = { TextButton(onClick = onClose) { Text("Отмена") } },
        title = { Text("Переименовать") },
        text = { OutlinedTextField(value = value, onValueChange = { value = it }) }
    )
}
@Composable
fun ModelSheet(models: List<ModelInfo>, current: ModelInfo?, onPick: (ModelInfo) -> Unit, onClose: () -> Unit) {
    var filter by remember { mutableStateOf("") }

    val filtered =
        remember(models, filter) {
            // A blank or all-space filter shows every model; otherwise the filter is matched
            // untrimmed, so " gpt" requires the leading space.
            if (filter.isBlank()) models
            else models.filter {
                it.name.contains(filter, ignoreCase = true) ||
                        it.id.contains(filter, ignoreCase = true) ||
                        it.providerName.contains(filter, ignoreCase = true)
            }
        }

    // groupBy keeps providers in order of first appearance and models in their original order
    // within each group.
    val grouped =
        remember(filtered) { filtered.groupBy { it.providerName } }

    // The count is all models, not the filtered ones.
    Sheet("Модель (${models.size})", onClose) {
        Column {
            OutlinedTextField(
                value = filter,
                onValueChange = { filter = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
            )
            LazyColumn {
                grouped.forEach { (provider, group) ->
                    item { Text(provider, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) }
                    items(group) { model ->
                        ListItem(
                            headlineContent = { Text(model.name) },
                            supportingContent = { Text(model.id) },
                            leadingContent = { RadioButton(selected = model.id == current?.id, onClick = null) },
                            modifier = Modifier.clickable { onPick(model) }
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun SessionsSheet(store: OcStore, onClose: () -> Unit) {
    var filter by remember { mutableStateOf("") }

    val list = store.sessions

    // Recomputed only when store.sessions yields a different list object or the filter changes.
    val filtered = remember(list, filter) {
        if (filter.isBlank()) list
        else list.filter { it.title.contains(filter, ignoreCase = true) }
    }

    Sheet("Сессии (${list.size})", onClose) {
        Column {
            OutlinedTextField(
                value = filter,
                onValueChange = { filter = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
            )
            LazyColumn {
                items(filtered) { session ->
                    ListItem(
                        headlineContent = { Text(session.title) },
                        modifier = Modifier.clickable {
                            // The session is selected before the sheet closes.
                            store.selectSession(session)
                            onClose()
                        }
                    )
                }
            }
        }
    }
}
@Composable
fun TodoSheet(todos: List<TodoItem>, onClose: () -> Unit) {
    // Only the exact, case-sensitive status "completed" counts; with 2 of 5 done the title reads
    // "2/5".
    val done = todos.count { it.status == "completed" }

    Sheet("Задачи ($done/${todos.size})", onClose) {
        LazyColumn {
            items(todos) { todo ->
                ListItem(
                    headlineContent = { Text(todo.content) },
                    supportingContent = { Text(todo.status) }
                )
            }
        }
    }
}
@Composable
fun DiffSheet(diffs: List<Any>, onClose: () -> Unit) {
    Sheet("Изменения (${diffs.size})", onClose) {
        LazyColumn {
            items(diffs) { diff ->
                Text(diff.toString(), modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
            }
        }
    }
}
@Composable
fun FilesSheet(store: OcStore, onPick: (String) -> Unit, onClose: () -> Unit) {
    var path by remember { mutableStateOf("") }
    var nodes by remember { mutableStateOf(emptyList<FileNode>()) }
    var loading by remember { mutableStateOf(false) }
    // Empty when there is no current session.
    val sessionDir = store.currentSession?.directory ?: ""

    // Reload the listing whenever the browsed path changes
    LaunchedEffect(path) {
        // A path change cancels the running load and starts a new one, so only the latest listing
        // lands in nodes.
        loading = true
        nodes = store.listFiles(path)
        loading = false
    }

    Sheet("Прикрепить файл", onClose) {
        Column {
            Text(
                if (path.isEmpty()) sessionDir else path,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
            if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
            LazyColumn {
                items(nodes) { node ->
                    ListItem(
                        headlineContent = { Text(node.name) },
                        modifier = Modifier.clickable {
                            // Tapping a directory browses into it; tapping anything else picks its
                            // path.
                            if (node.isDirectory) path = node.path else onPick(node.path)
                        }
                    )
                }
            }
        }
    }
}
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Sheet(title: String, onClose: () -> Unit, content: @Composable () -> Unit) {
    // skipPartiallyExpanded opens the sheet fully expanded instead of stopping at half height.
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ) {
        Text(
            title,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
        content()
    }
}
/**
 * Keys are lowercase extensions without the dot; source and config files go out as text/plain,
 * json as application/json.
 */
val mimeMap = mapOf(
    "kt" to "text/plain",
    "kts" to "text/plain",
    "java" to "text/plain",
    "ts" to "text/plain",
    "tsx" to "text/plain",
    "js" to "text/plain",
    "jsx" to "text/plain",
    "py" to "text/plain",
    "rs" to "text/plain",
    "go" to "text/plain",
    "cs" to "text/plain",
    "c" to "text/plain",
    "h" to "text/plain",
    "cpp" to "text/plain",
    "hpp" to "text/plain",
    "md" to "text/plain",
    "txt" to "text/plain",
    "json" to "application/json",
    "xml" to "text/plain",
    "html" to "text/plain",
    "css" to "text/plain",
    "yml" to "text/plain",
    "yaml" to "text/plain",
    "toml" to "text/plain",
    "ini" to "text/plain",
    "properties" to "text/plain",
    "gradle" to "text/plain",
    "sh" to "text/plain",
    "ps1" to "text/plain",
    "sql" to "text/plain",
    "png" to "image/png",
    "jpg" to "image/jpeg",
    "jpeg" to "image/jpeg",
    "gif" to "image/gif",
    "webp" to "image/webp",
    "pdf" to "application/pdf",
)

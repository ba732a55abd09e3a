/*
 * Compose sheets and dialogs for a remote chat client: quick-button editing, server commands,
 * agent, model and session pickers, plus delete and rename dialogs, all built on the shared Sheet
 * or SheetFrame bottom-sheet wrappers. Each sheet keeps only its own transient UI state (edited
 * pairs, search text, the pending command) in remembered state and hands results back through
 * callbacks, or, for sessions, calls OcStore directly. The commands sheet and its argument dialog
 * share two MutableState holders, so a tap in the list can open the dialog drawn next to the
 * sheet. mimeMap at the end maps file extensions to MIME types.
 */
package ru.melnera.remote

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun QuickEditSheet(buttons: List<QuickButton>, onSave: (List<Pair<String, String>>) -> Unit, onClose: () -> Unit) {
    // Remembered without a key, so it is seeded from buttons only on first composition; later
    // changes to buttons are ignored while the sheet stays open.
    val state = remember { mutableStateOf(buttons.map { it.title to it.prompt }) }

    Sheet("Быстрые кнопки", onClose) {
        // Scrolls, since added rows can outgrow the screen.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            // Each edit copies the list and replaces one pair at its index. The other half comes
            // from this pass's destructured values, so typing in the title keeps the prompt as
            // currently shown.
            state.value.forEachIndexed { index, (title, prompt) ->
                OutlinedTextField(
                    value = title,
                    onValueChange = { v -> state.value = state.value.toMutableList().also { it[index] = v to prompt } },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Название") }
                )
                OutlinedTextField(
                    value = prompt,
                    onValueChange = { v -> state.value = state.value.toMutableList().also { it[index] = title to v } },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Текст или /команда") }
                )
            }
            // «Добавить» appends a blank pair; rows are saved in order, blank ones too.
            Row {
                TextButton(onClick = ChatTabAddPairAction(state)) {
                    Icon(Icons.Filled.Add, null, Modifier.size(16.dp))
                    Text("Добавить")
                }
                // Hands back the whole edited list, including any blank pairs; closing the sheet
                // is left to the caller.
                TextButton(onClick = { onSave(state.value) }) { Text("Сохранить") }
            }
        }
    }
}
@Composable
fun CommandsSheet(commands: List<CommandInfo>, onRun: (CommandInfo, String) -> Unit, onClose: () -> Unit) {
    // The argument dialog is shown while this holds a command. Both holders are passed to the list
    // and to the confirm button, so the two share one pending command and one argument string.
    val confirmTarget = remember { mutableStateOf<CommandInfo?>(null) }
    val confirmText = remember { mutableStateOf("") }

    Sheet("Команды", onClose) { CommandsSheetContent(commands, onRun, confirmText, confirmTarget) }

    // Drawn next to the sheet, not inside it. Dismissing or cancelling only clears the target;
    // confirmText keeps its text.
    confirmTarget.value?.let { cmd -> AlertDialog(
        onDismissRequest = { confirmTarget.value = null },
        confirmButton = { CommandConfirmButton(onRun, cmd, confirmText, confirmTarget) },
        dismissButton = { TextButton(onClick = { confirmTarget.value = null }) { Text("Отмена") } },
        title = { Text(cmd.name) },
        text = { OutlinedTextField(value = confirmText.value, onValueChange = { confirmText.value = it }, label = { Text("Аргументы") }) }
    ) }
}
/** Commands sheet body: list of commands returned by the server. */
@Composable
fun CommandsSheetContent(
    commands: List<CommandInfo>,
    onRun: (CommandInfo, String) -> Unit,
    args: MutableState<String>,
    pending: MutableState<CommandInfo?>,
) {
    // The empty-state text is shown above the LazyColumn, which is still composed even though it
    // has no rows.
    if (commands.isEmpty()) {
        Text("Сервер не вернул команд", style = MaterialTheme.typography.bodySmall)
    }
    // The height cap makes long command lists scroll inside the sheet. Names serve as keys, so
    // they must be unique, because lazy lists reject duplicate keys.
    LazyColumn(Modifier.heightIn(max = 420.dp)) {
        items(commands, key = { it.name }) { command ->
            // A command without arguments runs at once; one that takes arguments asks for them
            // first.
            TextButton(onClick = CommandRunAction(1, command, onRun, pending, args)) { Text(command.name) }
        }
    }
}

/** Confirm button of the command arguments dialog. */
@Composable
fun CommandConfirmButton(
    onRun: (CommandInfo, String) -> Unit,
    info: CommandInfo,
    args: MutableState<String>,
    pending: MutableState<CommandInfo?>,
) {
    // Uses the same action type as the list rows but with 0 instead of 1 as its first argument.
    TextButton(onClick = CommandRunAction(0, info, onRun, pending, args)) { Text("Выполнить") }
}

@Composable
fun AgentSheet(agents: List<Any>, current: String?, onPick: (String) -> Unit, onClose: () -> Unit) {
    Sheet("Агент", onClose) {
        // Each agent's row shows its name, marked when current, and its description.
        LazyColumn(Modifier.padding(horizontal = 16.dp)) {
            // Rows are addressed by index, with no key. The returned item content is called with
            // the LazyItemScope receiver and the index. A null current is passed as an empty
            // string.
            items(agents.size) { SheetItemContent(agents, onPick, current ?: "", 0)(this, it) }
        }
    }
}
@Composable
fun ConfirmDialog(text: String, onConfirm: () -> Unit, onClose: () -> Unit) {
    // The title always speaks of deleting a session. Confirming does not dismiss the dialog;
    // onConfirm must close it.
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
    // Seeded from current only on first composition. The name is passed to onRename exactly as
    // typed, blank or untrimmed.
    var value by remember { mutableStateOf(current) }

    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClick = { onRename(value) }) { Text("Сохранить") } },
        dismissButton = { TextButton(onClick = onClose) { Text("Отмена") } },
        title = { Text("Переименовать") },
        text = { OutlinedTextField(value = value, onValueChange = { value = it }, label = { Text("Название сессии") }) }
    )
}
@Composable
fun ModelSheet(models: List<ModelInfo>, current: ModelInfo?, onPick: (ModelInfo) -> Unit, onClose: () -> Unit) {
    var filter by remember { mutableStateOf("") }

    val filtered =
        remember(models, filter) {
            // A blank filter, including one of only spaces, shows all models. Otherwise a model
            // stays if its name, id or provider name contains the text, ignoring case; for
            // example, "mini" keeps a model named "Fast Mini".
            if (filter.isBlank()) models
            else models.filter {
                it.name.contains(filter, ignoreCase = true) ||
                        it.id.contains(filter, ignoreCase = true) ||
                        it.providerName.contains(filter, ignoreCase = true)
            }
        }

    val grouped =
        remember(filtered) { filtered.groupBy { it.providerName } }

    // The count is of all models, not the filtered ones.
    Sheet("Модель (${models.size})", onClose) {
        Column {
            OutlinedTextField(
                value = filter,
                onValueChange = { filter = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                label = { Text("Поиск модели") }
            )
            LazyColumn {
                // Each provider adds one unkeyed header item followed by its models. Model keys
                // must be unique across the whole list, not just within a group.
                grouped.forEach { (provider, group) ->
                    item { Text(provider, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) }
                    items(group, key = { it.key }) { model ->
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
    val search = remember { mutableStateOf("") }

    // Read directly from the store on each composition, so the list shown follows whatever the
    // store holds at that moment.
    val list = store.sessions

    // Recomputed only when store.sessions yields a different list object or the search changes.
    val filtered = remember(list, search.value) {
        // Only titles are searched, ignoring case; a blank search shows every session.
        if (search.value.isBlank()) list
        else list.filter { it.title.contains(search.value, ignoreCase = true) }
    }

    // The header count uses the unfiltered list.
    Sheet("Сессии (${list.size})", onClose) {
        Column(Modifier.padding(horizontal = 16.dp)) { SessionsSheetContent(search, store, onClose, filtered) }
    }
}
/** Sessions sheet body: search field, "new session" chip and the session list. */
@Composable
fun SessionsSheetContent(
    search: MutableState<String>,
    store: OcStore,
    onDismiss: () -> Unit,
    sessions: List<OcSession>,
) {
    OutlinedTextField(
        value = search.value,
        onValueChange = { search.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Поиск") },
        singleLine = true,
    )
    Row(Modifier.padding(vertical = 8.dp)) {
        // Creates the session through the store and then closes the sheet.
        AssistChip(
            onClick = {
                store.createSession()
                onDismiss()
            },
            label = { Text("Новая сессия") },
            leadingIcon = { Text("+") },
        )
    }
    LazyColumn(Modifier.heightIn(max = 460.dp)) {
        // Session ids are the keys. Picking a session selects it in the store and then closes the
        // sheet.
        items(sessions, key = { it.id }) { session ->
            TextButton(onClick = {
                store.selectSession(session)
                onDismiss()
            }) { Text(session.title) }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Sheet(title: String, onClose: () -> Unit, content: @Composable () -> Unit) {
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ) {
        Text(
            title,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
        // Content runs inside the sheet's column, below the title.
        content()
    }
}

/** A sheet with a title row that holds [rightSlot] at its end, and padded content below. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SheetFrame(title: String, rightSlot: @Composable () -> Unit, onClose: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = ZColor.Surface,
    ) {
        Column(Modifier.padding(horizontal = 16.dp).padding(bottom = 16.dp)) {
            Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the title take the width that is left, which pushes rightSlot to
                // the row's end.
                Text(title, Modifier.weight(1f), color = ZColor.Text, style = MaterialTheme.typography.titleMedium)
                rightSlot()
            }
            content()
        }
    }
}
/**
 * Keys are lowercase extensions without the dot. Most source and text types map to text/plain,
 * while json, the image formats and pdf get their own types. Lookups are case-sensitive, and an
 * unknown extension gives null from get.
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

package ru.melnera.remote

// Simpler forms of the commands, todo, changes and files sheets; the app uses the fuller ones in
// ChatSheets.kt (CommandsSheetContent), TodoAndFilesSheets.kt (todos, a debounced file search) and
// DiffSheetWrapper.kt. Not built.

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
fun TodoSheet(todos: List<TodoItem>, onClose: () -> Unit) {
    // Only the exact status "completed" counts, so 3 completed items out of 5 show as 3/5.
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
    // An empty path is passed to listFiles as the starting listing, and the header then shows the
    // session directory, or nothing when there is no session.
    var path by remember { mutableStateOf("") }
    var nodes by remember { mutableStateOf(emptyList<FileNode>()) }
    var loading by remember { mutableStateOf(false) }
    val sessionDir = store.currentSession?.directory ?: ""

    // Reload the listing whenever the browsed path changes
    LaunchedEffect(path) {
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
                            // Tapping a directory moves into it, which restarts the load above;
                            // tapping a file hands its path to onPick, and the sheet does not
                            // close by itself.
                            if (node.isDirectory) path = node.path else onPick(node.path)
                        }
                    )
                }
            }
        }
    }
}

// The commands sheet before it took CommandsSheetContent (every command asked for arguments).
@Composable
fun CommandsSheet(commands: List<CommandInfo>, onRun: (CommandInfo, String) -> Unit, onClose: () -> Unit) {
    // A non-null confirmTarget shows the argument dialog for that command.
    var confirmTarget by remember { mutableStateOf<CommandInfo?>(null) }
    var confirmText by remember { mutableStateOf("") }

    Sheet("Команды", onClose) {
        LazyColumn {
            items(commands) { cmd ->
                ListItem(
                    headlineContent = { Text(cmd.name) },
                    modifier = Modifier.clickable {
                        // The text is cleared before each new target so an earlier command's
                        // argument does not carry over.
                        confirmText = ""
                        confirmTarget = cmd
                    }
                )
            }
        }
    }

    // The dialog sits outside Sheet; confirming runs the command with the typed text, which may be
    // empty, and confirm, cancel and dismissal all clear the target.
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

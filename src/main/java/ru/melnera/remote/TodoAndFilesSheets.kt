package ru.melnera.remote

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Timelapse
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun TodoSheet(items: List<TodoItem>, onClose: () -> Unit) {
    // Only an exact "completed" match counts: statuses completed, in_progress and pending give a
    // title ending in 1/3.
    val done = items.count { it.status == "completed" }
    SheetFrame(
        "Задачи · $done/${items.size}",
        rightSlot = { TodoProgress(done, items.size) },
        onClose = onClose
    ) {
        // With no items this placeholder appears, and the list below renders empty.
        if (items.isEmpty()) Text("Задач нет", style = MaterialTheme.typography.bodySmall)
        LazyColumn(Modifier.heightIn(max = 440.dp)) {
            items(items) { todo ->
                Row(
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                ) {
                    Icon(
                        imageVector = todoIcon(todo.status),
                        contentDescription = null,
                        modifier = Modifier.padding(top = 1.dp).size(16.dp),
                        tint = if (todo.status == "in_progress") ZColor.Accent else ZColor.Muted
                    )
                    Spacer(Modifier.width(10.dp))
                    // Completed items are muted and struck through, and all others keep the normal
                    // text colour.
                    Text(
                        todo.content,
                        style = MaterialTheme.typography.bodySmall,
                        color = if (todo.status == "completed") ZColor.Muted else ZColor.Text,
                        textDecoration = if (todo.status == "completed") TextDecoration.LineThrough else null
                    )
                }
            }
        }
    }
}

@Composable
fun FilesSheet(store: OcStore, onPick: (String) -> Unit, onClose: () -> Unit) {
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<FileHit>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    // Keyed on query, so each keystroke cancels the running coroutine along with its pending
    // delay: typing "ab" then "abc" within 250 ms runs a single search for "abc".
    LaunchedEffect(query) {
        // A query shorter than two characters clears the old results and hides the progress bar
        // without searching, so clearing the field removes stale hits.
        if (query.length < 2) {
            results = emptyList()
            loading = false
            return@LaunchedEffect
        }
        // The bar shows during the debounce wait as well as during the search itself.
        loading = true
        // Debounce typing before searching
        delay(250)
        // At most 30 hits are requested, and they replace the previous results wholesale.
        results = store.searchFiles(query, 30)
        loading = false
    }
    SheetFrame("Файлы", rightSlot = {}, onClose = onClose) {
        OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("Имя файла") })
        if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        LazyColumn(Modifier.heightIn(max = 440.dp)) {
            // Rows are keyed by path, so the search results must not repeat a path.
            items(results.size, key = { results[it].path }) { SheetItemContent(results, onPick, "", 1)(this, it) }
        }
    }
}

/** A todo's status as an icon: done, under way, or still open. */
fun todoIcon(status: String): ImageVector = when (status) {
    "completed" -> Icons.Filled.CheckCircle
    "in_progress" -> Icons.Filled.Timelapse
    else -> Icons.Filled.RadioButtonUnchecked
}

/** How many of the todos are done, as a small bar. */
@Composable
fun TodoProgress(done: Int, total: Int) {
    // A total of zero yields 0 instead of dividing by zero, and 2 done of 5 fills the bar to 0.4.
    LinearProgressIndicator(
        progress = { if (total == 0) 0f else done.toFloat() / total },
        modifier = Modifier.width(64.dp),
        color = ZColor.Success,
        trackColor = ZColor.Deep,
    )
}

/*
 * Shows the list of file diffs in a sheet whose title and right slot both carry the diff count,
 * with one row per diff keyed by its path.
 */
package ru.melnera.remote

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun DiffSheet(diffs: List<FileDiffInfo>, onClose: () -> Unit) = SheetFrame("Изменения · ${diffs.size}", {
    Text(
        diffs.size.toString(),
        Modifier.padding(horizontal = 7.dp, vertical = 1.dp),
        color = ZColor.Accent,
        style = MaterialTheme.typography.labelSmall
    )
}, onClose) {
    // An empty list shows this placeholder above the list, which is still laid out but has no
    // rows.
    if (diffs.isEmpty()) Text("Изменений нет", style = MaterialTheme.typography.bodySmall)
    LazyColumn(Modifier.heightIn(max = 480.dp)) {
        // Paths must be unique within the list, because LazyColumn rejects duplicate item keys.
        items(diffs.size, key = { diffs[it].path }) { ChatSheetsItemContent(0, diffs)(this, it) }
    }
}

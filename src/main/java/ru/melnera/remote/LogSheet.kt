@file:OptIn(ExperimentalMaterial3Api::class)

package ru.melnera.remote

import android.widget.Toast
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ───── Журнал приложения ─────────────────────────────────────────────────────────

@Composable
fun LogSheet(onClose: () -> Unit) {
    // skipPartiallyExpanded opens the sheet straight to full height, with no half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    // The shared log list is read directly: copy acts on the entries that the list below shows;
    // share sends the whole log file and clear empties both.
    val entries = ZLog.entries
    ModalBottomSheet(onDismissRequest = onClose, sheetState = sheetState, containerColor = ZColor.Surface) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Журнал", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                LogAction(Icons.Default.ContentCopy, "Копировать") {
                    // Each entry becomes one "tag: message" line, and entries are joined with
                    // newlines.
                    clipboard.setText(AnnotatedString(entries.joinToString("\n") { "${it.tag}: ${it.message}" }))
                    Toast.makeText(context, "Скопировано", Toast.LENGTH_SHORT).show()
                }
                LogAction(Icons.Default.Share, "Поделиться") { shareLog(context) }
                LogAction(Icons.Default.Delete, "Очистить") { clearLog(context) }
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Items have no keys, so rows are matched by position when the list changes.
                items(entries) { LogRow(it) }
            }
        }
    }
}

@Composable
internal fun LogRow(entry: LogEntry) {
    // The when is used as a value with no else, so it must cover every LogLevel; a new level
    // will not compile until it gets a colour here.
    val c = when (entry.level) {
        LogLevel.ERROR -> ZColor.Danger
        LogLevel.WARN -> ZColor.Warning
        LogLevel.INFO -> ZColor.Muted
    }
    // entry.time is read as epoch milliseconds and shown as local HH:mm:ss.
    val time = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(entry.time))
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(ZColor.Deep.copy(alpha = 0.55f))
            .border(1.dp, ZColor.LineSoft, RoundedCornerShape(10.dp))
            .padding(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(6.dp).background(c, CircleShape))
            Spacer(Modifier.width(6.dp))
            Text(entry.tag, color = c, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.weight(1f))
            Text(time, color = ZColor.Faint, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.labelSmall)
        }
        // Inside horizontalScroll the text is measured with unbounded width, so long lines scroll
        // sideways instead of wrapping.
        Text(entry.message, Modifier.padding(top = 5.dp).horizontalScroll(rememberScrollState()), color = ZColor.TextSoft,
            fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp))
    }
}

@Composable
internal fun LogAction(icon: ImageVector, description: String? = null, onClick: () -> Unit) {
    // The 36dp circular box is the tap target, and clipping before clickable keeps the ripple
    // round.
    Box(Modifier.padding(start = 4.dp).size(36.dp).clip(CircleShape).clickable(onClick = onClick),
        contentAlignment = Alignment.Center) {
        Icon(icon, description, Modifier.size(18.dp), tint = ZColor.Muted)
    }
}

/*
 * Draws one row of a lazy list, choosing the layout from a fixed integer mode and casting the
 * element at the given index to the type that mode expects. Mode 0 shows a file diff entry that
 * expands on tap to reveal its patch. Mode 1 shows a to-do row with a status icon, mode 2 passes a
 * log entry to LogRow, and any other mode draws a to-do as a tinted card. The caller builds one
 * instance with a mode and a list, then calls it once per index from a lazy list's item scope. The
 * scope argument is never read in the body.
 */
package ru.melnera.remote

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Timelapse
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp

// Lazy list item renderer shared by several sheets; classId selects which list it draws.
class ChatSheetsItemContent(
    private val classId: Int,
    private val items: List<Any>
) {

    /**
     * Being an operator invoke, an instance is called like a function, as in content(this, i). An
     * index outside items fails at the list access. An element of the wrong type for the mode
     * fails at its cast.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
operator fun invoke(scope: LazyItemScope, index: Int) {
        when (classId) {
            0 -> {
                val f = items[index] as FileDiffInfo
                // The expanded flag is remembered keyed on the file path. It falls back to
                // collapsed whenever this slot is recomposed with a different path, so one file's
                // open state does not carry over to another.
                var expanded by remember(f.path) { mutableStateOf(false) }
                Column(
                    Modifier
                        .fillMaxWidth()
                        .combinedClickable { expanded = !expanded }
                        .padding(vertical = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            f.path,
                            Modifier.weight(1f),
                            style = MaterialTheme.typography.labelMedium,
                            fontFamily = FontFamily.Monospace
                        )
                        // For 12 added and 3 removed lines this renders "+12 −3". The weighted
                        // path text before it takes the remaining width, which keeps these counts
                        // at the right edge.
                        Text(
                            "+${f.additions} −${f.deletions}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                    if (expanded) {
                        // The patch text appears only while the row is expanded and the patch is
                        // non-empty. take(6000) caps it, so a 10,000-character patch shows only
                        // its first 6,000 characters.
                        if (f.patch.isNotEmpty()) {
                            Text(
                                f.patch.take(6000),
                                Modifier
                                    .fillMaxWidth()
                                    .padding(top = 6.dp),
                                style = MaterialTheme.typography.labelSmall,
                                fontFamily = FontFamily.Monospace
                            )
                        }
                    }
                }
                // A divider follows every diff row, including the last one.
                HorizontalDivider()
            }

            1 -> {
                val it = items[index] as TodoItem
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // "completed" maps to a check icon in primary, "in_progress" to a timelapse
                    // icon in tertiary. Any other string, including an unknown one, maps to an
                    // empty circle in onSurfaceVariant.
                    val (icon, tint) = when (it.status) {
                        "completed" -> Icons.Filled.CheckCircle to MaterialTheme.colorScheme.primary
                        "in_progress" -> Icons.Filled.Timelapse to MaterialTheme.colorScheme.tertiary
                        else -> Icons.Filled.RadioButtonUnchecked to MaterialTheme.colorScheme.onSurfaceVariant
                    }
                    // A null content description leaves the icon out of accessibility
                    // announcements, so only the texts are read.
                    Icon(icon, null, Modifier.size(18.dp), tint = tint)
                    Spacer(Modifier.width(10.dp))
                    // Completed items are set in italics. The weight pushes the priority label to
                    // the end of the row.
                    Text(
                        it.content,
                        Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall,
                        fontStyle = if (it.status == "completed") FontStyle.Italic else FontStyle.Normal
                    )
                    Text(it.priority, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                HorizontalDivider()
            }

            // Log rows get no divider here, unlike modes 0 and 1.
            2 -> {
                val e = items[index] as LogEntry
                LogRow(e)
            }

            else -> {
                val t = items[index] as TodoItem
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(ZColor.Deep.copy(alpha = 0.7f))
                        .padding(9.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        t.content,
                        color = ZColor.Text,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // A blank priority draws no label. "high" is shown in Danger, "medium" in
                    // Warning, and any other value in Faint.
                    if (t.priority.isNotBlank()) {
                        Text(
                            t.priority,
                            color = when (t.priority) {
                                "high" -> ZColor.Danger
                                "medium" -> ZColor.Warning
                                else -> ZColor.Faint
                            },
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
        }
    }
}

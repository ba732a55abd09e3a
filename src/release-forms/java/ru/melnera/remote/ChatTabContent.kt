/*
 * Draws the chat's bottom panel: a scrolling row of command and quick-button chips, a row of
 * attachment chips when there are any, and the input row with attach, stop and send buttons. The
 * class keeps no state of its own. Every user action reaches the caller only through the
 * callbacks, and the panel changes only when the caller builds a new instance with new values.
 * Running it goes through invoke, which hands the composer and change flags to the bottom body.
 */
package ru.melnera.remote

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Нижняя панель чата: строка команд и быстрых кнопок, чипы вложений и поле ввода.
class ChatTabContent(
    val attachments: List<Attach>,
    val busy: Boolean,
    val onStop: () -> Unit,
    val onCommands: () -> Unit,
    val quickButtons: List<QuickButton>,
    val onEditQuick: () -> Unit,
    val onQuickLongPress: (QuickButton) -> Unit,
    val onQuick: (QuickButton) -> Unit,
    val onRemoveAttachment: (Attach) -> Unit,
    val onAttach: () -> Unit,
    val value: String,
    val onValueChange: (String) -> Unit,
    val onSend: () -> Unit,
) : Function2<Composer, Int, Unit> {
    // тело — композабл-лямбда; в скомпилированном виде она принимает (Composer, Int).
    private val content: @Composable () -> Unit = { bottom() }

    /**
     * The cast relies on content taking the composer and flags as trailing parameters at runtime,
     * and invoke passes its own changed value straight through rather than computing one.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as (Composer, Int) -> Unit)(composer, changed)
    }

    /**
     * Turns a one-argument callback into a no-argument click handler that captures v, so each chip
     * calls back with its own item, e.g. onQuick.bind(qb) later runs onQuick(qb).
     */
    private inline fun <reified T> Function1<T, Unit>.bind(v: T): () -> Unit = { this(v) }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    private fun bottom() {
        Column(Modifier.fillMaxWidth()) {
            // панель команд и быстрых кнопок.
            HorizontalDivider(color = ZColor.LineSoft)
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The stop chip is shown only while busy and calls the same onStop as the stop
                // icon in the input row, so both stop controls are visible at that time.
                if (busy) Surface(
                    Modifier.combinedClickable(onClick = onStop), shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.errorContainer,
                ) { Box(Modifier.padding(8.dp)) {
                    Icon(Icons.Default.Stop, "stop", Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onErrorContainer)
                } }
                Pickers.MiniChip("/ команды", onCommands)
                // быстрые кнопки (тап и долгий тап — разные действия, «+» — редактор).
                quickButtons.forEach { qb ->
                    Surface(
                        Modifier.combinedClickable(onLongClick = onQuickLongPress.bind(qb), onClick = onQuick.bind(qb)),
                        shape = RoundedCornerShape(18.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant,
                    ) { Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // isNullOrBlank also narrows emoji to a non-null String for Text, and a
                        // blank emoji adds no element at all.
                        if (!qb.emoji.isNullOrBlank()) Text(qb.emoji, fontSize = 14.sp)
                        // A blank title falls back to the first 24 characters of action, e.g.
                        // action "summarize the last lesson please" becomes "summarize the last
                        // lesso". The single line is then ellipsized if it still does not fit.
                        Text(qb.title.ifBlank { qb.action.take(24) }, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, color = MaterialTheme.colorScheme.onSurface)
                    } }
                }
                Pickers.MiniChip("+", onEditQuick)
            }
            // With no attachments the whole row is skipped, so it takes no space.
            if (attachments.isNotEmpty()) {
                // чипы прицепленных файлов: «✕» убирает вложение.
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    attachments.forEach { f ->
                        Surface(shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
                            Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                // takeLast keeps the end of the name so the extension stays
                                // visible: a 30-character name loses its first 8 characters, with
                                // no ellipsis added.
                                Text("📎 ${f.name.takeLast(22)}", fontSize = 11.sp,
                                    color = MaterialTheme.colorScheme.onSecondaryContainer)
                                // Only the ✕ text is clickable, and it reports that attachment
                                // through onRemoveAttachment. The chip disappears only once the
                                // caller passes a list without it.
                                Text("✕", Modifier.clickable(onClick = onRemoveAttachment.bind(f)), fontSize = 11.sp,
                                    color = MaterialTheme.colorScheme.onSecondaryContainer)
                            }
                        }
                    }
                }
            }
            // ввод + скрепка слева + стоп/отправить справа.
            Row(
                Modifier.fillMaxWidth().padding(start = 4.dp, end = 4.dp, bottom = 6.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                IconButton(onClick = onAttach) { Icon(Icons.Default.AttachFile, "прикрепить файл") }
                // weight(1f) gives the field all the width left between the icons, and its height
                // grows with content from 48 dp up to 150 dp, at most six lines.
                OutlinedTextField(
                    value = value, onValueChange = onValueChange,
                    modifier = Modifier.weight(1f).heightIn(min = 48.dp, max = 150.dp),
                    textStyle = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp),
                    placeholder = { Text("напиши ученику…") },
                    maxLines = 6,
                )
                if (busy) IconButton(onClick = onStop) {
                    Icon(Icons.Default.Stop, "стоп", tint = MaterialTheme.colorScheme.error)
                }
                // Sending is allowed with non-whitespace text or at least one attachment: "  "
                // with one file enables it, "  " with none disables it. Send stays enabled while
                // busy, beside stop.
                val ready = value.isNotBlank() || attachments.isNotEmpty()
                IconButton(onClick = onSend, enabled = ready) {
                    Icon(Icons.AutoMirrored.Filled.Send, "отправить")
                }
            }
        }
    }

}

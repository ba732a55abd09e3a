/*
 * Draws one row of an agent chat list, chosen by classId: a model row for 1 and a session row for
 * 2, while any other classId draws nothing. items and index pick the entry, and store and extra
 * are cast separately in each case, to the current model or the session store and to the row's
 * click callback. Clicking a model row passes that model to the callback; clicking a session row
 * selects the session in the store and then calls the callback. The current entry's title is drawn
 * in the primary colour.
 */
package ru.melnera.remote.msg

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import ru.melnera.remote.ModelInfo
import ru.melnera.remote.OcSession
import ru.melnera.remote.OcStore

/**
 * The agent chat's model and session rows that share the class MsgChatItemLambda (its classIds 1
 * and 2); not built.
 */
private fun OcModelAndSessionRows(items: List<Any?>, store: Any?, extra: Any?, classId: Int, index: Int) {
        when (classId) {
                1 -> {
                    val m = items[index] as ModelInfo
                    // For model rows store holds the current model or null, and the current row is
                    // found by comparing keys, not instances.
                    val cur = store as ModelInfo?
                    val isCur = cur?.key == m.key
                    // Only the function arity is checked at runtime, so a callback with a
                    // different parameter type is not caught by this cast.
                    @Suppress("UNCHECKED_CAST")
                    val onSel = extra as (ModelInfo) -> Unit
                    Column(Modifier.fillMaxWidth().clickable { onSel(m) }.padding(vertical = 8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start, content = {
                        Text(m.name, style = MaterialTheme.typography.bodyMedium, color = if (isCur)
                            MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
                        )
                        Text(m.id, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontFamily = FontFamily.Monospace
                        )
                    })
                }
                2 -> {
                    val s = items[index] as OcSession
                    val st = store as OcStore
                    // The session is compared by id, so a different OcSession instance with the
                    // same id as the store's current one is still highlighted.
                    val isCur = s.id == st.currentSession?.id
                    @Suppress("UNCHECKED_CAST")
                    val onOpen = extra as () -> Unit
                    Column(Modifier.fillMaxWidth().clickable {
                        // Selection happens before onOpen, so the callback sees the new current
                        // session.
                        st.select(s, messages = false); onOpen()
                    }.padding(vertical = 10.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start, content = {
                        Text(s.title.ifBlank { s.id }, style = MaterialTheme.typography.bodyMedium,
                            color = if (isCur) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                            maxLines = 2
                        )
                        val meta = buildString {
                            // With both fields empty the meta line is an empty Text.
                            if (s.agent.isNotEmpty()) append("${s.agent} · ")
                            // Example: agent "build" and model "gpt" give "build · gpt"; agent
                            // "build" with an empty model leaves a trailing separator, "build · ".
                            if (s.model.isNotEmpty()) append(s.model)
                        }
                        Text(meta, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    })
                    // Drawn under every row, the last one included.
                    HorizontalDivider()
                }
        }
}

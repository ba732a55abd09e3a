/*
 * Draws one row of a lazy picker list: invoke reads items[index] and emits either an agent row or
 * a file-path row, chosen by classId. Tapping a row hands a string to onSelect, and selected only
 * affects the colour of agent rows.
 */
package ru.melnera.remote

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/**
 * items must hold AgentInfo when classId is 0 and FileHit otherwise, and index must be in bounds,
 * since the casts and the lookup throw on a mismatch.
 */
internal class SheetItemContent(
    private val items: List<Any>,
    private val onSelect: (String) -> Unit,
    private val selected: String,
    private val classId: Int,
) {
    /**
     * combinedClickable is an experimental foundation API, so the opt-in is required to call it.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        when (this.classId) {
            0 ->
                {
                    // Agent row: name (highlighted when selected), optional description, divider
                    val info = this.items[index] as AgentInfo
                    // The whole column is clickable, and a null name reports an empty string to
                    // onSelect.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .combinedClickable(onClick = { onSelect(info.name.orEmpty()) })
                            .padding(vertical = 10.dp),
                    ) {
                        // The highlight compares the raw name, so a null name never matches
                        // selected and stays onSurface, even when selected is empty.
                        Text(
                            info.name.orEmpty(),
                            color = if (info.name == this@SheetItemContent.selected) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurface
                            },
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // The null-or-empty check also smart-casts description to String for Text.
                        if (!info.description.isNullOrEmpty()) {
                            Text(
                                info.description,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    HorizontalDivider()
                }
            else ->
                {
                    // File search hit: monospace path row
                    val hit = this.items[index] as FileHit
                    Text(
                        hit.path,
                        modifier = Modifier
                            .fillMaxWidth()
                            .combinedClickable(onClick = { onSelect(hit.path) })
                            .padding(vertical = 10.dp),
                        fontFamily = FontFamily.Monospace,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
        }
    }
}

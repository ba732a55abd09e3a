/*
 * Lays out the clipboard card inside the caller's column: a label, two equal-width actions side by
 * side, and a faint preview line under them. The caller owns the coroutine scope, the API and the
 * preview state. The pull action receives that state, and the card shows whatever value it holds.
 */
package ru.melnera.remote

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Карточка «Буфер обмена»: взять буфер с ПК или отправить на ПК. */
@Composable
fun ColumnScope.ClipboardCardContent(
    scope: CoroutineScope,
    context: Context,
    clipboard: ClipboardManager,
    api: AgentApi,
    clipboardPreview: MutableState<String?>,
) {
    ZSectionLabel("Буфер обмена")
    Spacer(Modifier.height(10.dp))
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) on both actions splits the row's width evenly between them, and Top alignment
        // keeps their tops level if the labels wrap to different heights.
        ToolAction(
            icon = Icons.Filled.ContentCopy,
            label = "Взять с ПК",
            modifier = Modifier.weight(1f),
            onClick = { scope.launch {
                // The pull runs in a coroutine of the caller's scope, so the click handler returns
                // at once and the work lives only as long as that scope.
                clipboardPullAction(context, clipboard, api, clipboardPreview)
            } },
        )
        // The phone clipboard is read at click time, before the coroutine starts; a blank one is
        // not sent, and the toast says so.
        ToolAction(
            icon = Icons.Filled.ContentPaste,
            label = "Отправить на ПК",
            modifier = Modifier.weight(1f),
            onClick = { NoArgCallbacks(clipboard, context, scope, api, 7)() },
        )
    }
    // Nothing is drawn while the preview is null. Reading the state here makes the card recompose
    // whenever its value changes.
    clipboardPreview.value?.let { prev ->
        Text(
            text = "На ПК: $prev",
            modifier = Modifier.padding(top = 8.dp),
            color = ZColor.Faint,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

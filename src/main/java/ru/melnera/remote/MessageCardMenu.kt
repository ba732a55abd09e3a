/*
 * Builds the action dropdown for a message card, visible while the shared boolean state is true.
 * Each item wraps its action in MenuCopyCallback, so the menu closes before the action runs, and
 * the revert item appears only for user messages.
 */
package ru.melnera.remote

import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun MessageCardMenu(
    isUser: Boolean,
    onCopy: () -> Unit,
    onRevert: () -> Unit,
    menu: MutableState<Boolean>,
) {
    DropdownMenu(
        expanded = menu.value,
        onDismissRequest = { menu.value = false },
    ) {
        // Keyed on the callback so a new onCopy lambda gets a fresh wrapper; the menu state is not
        // a key.
        val copyAction = remember(onCopy) { MenuCopyCallback(onCopy, menu) }
        DropdownMenuItem(
            text = { Text("Скопировать") },
            onClick = copyAction,
        )
        if (isUser) {
            // Revert reuses the same closing wrapper as copy, with onRevert as the action.
            val revertAction = remember(onRevert) { MenuCopyCallback(onRevert, menu) }
            DropdownMenuItem(
                text = { Text("Реверт правки") },
                onClick = revertAction,
            )
        }
    }
}

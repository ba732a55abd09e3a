/*
 * Renders one chat message as tappable text; a tap sets the remembered menu flag, and
 * MessageCardMenu reads that same flag to show its dropdown and clears it on dismissal or after an
 * action.
 */
package ru.melnera.remote

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun MessageCard(
    message: UiMessage,
    busy: Boolean,
    onCopy: () -> Unit,
    onRevert: () -> Unit,
    onShowDiff: () -> Unit,
) {
    // Only a role of exactly "user" enables the revert item in the menu.
    val isUser = message.role == "user"
    val menu = remember { mutableStateOf(false) }
    Box {
        // Only parts of kind "text" are joined, one per line, so a message with no such parts
        // shows an empty string.
        Text(
            text = message.parts.filter { it.kind == "text" }.joinToString("\n") { it.text },
            modifier = Modifier
                .clickable { menu.value = true }
                .padding(13.dp),
        )
        MessageCardMenu(
            isUser = isUser,
            onCopy = onCopy,
            onRevert = onRevert,
            menu = menu,
        )
    }
}

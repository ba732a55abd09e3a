/*
 * Builds the keyboard sheet: a text field bound to shared state, plus three rows of key buttons
 * that each fire a KeyActionCallback against the same RemoteClient. The private constructor's
 * variant picks either the sheet body or a single send button. The two public constructors differ
 * only in argument order, and that order is how a caller picks which one it gets. Both pieces read
 * the same MutableState, so the send button's click action gets the text edited in the body.
 */
package ru.melnera.remote

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class KeyboardSheetContent private constructor(
    // 0 draws the send button, 1 draws the sheet body
    private val variant: Int,
    private val text: MutableState<String>,
    private val remote: RemoteClient,
) {

    /**
     * Text first gives the sheet body (variant 1), and remote first below gives the send button,
     * so argument order matters at call sites.
     */
    constructor(text: MutableState<String>, remote: RemoteClient) : this(1, text, remote)

    constructor(remote: RemoteClient, text: MutableState<String>) : this(0, text, remote)

    @Composable
    operator fun invoke() {
        if (variant == 0) {
            // The click handler gets the remote and the text state. The early return keeps the
            // send variant from drawing the body.
            TextButton(onClick = AppActions(remote, 26, text)) {
                Text("Отправить")
            }
            return
        }
        Column {
            // One fillMaxWidth modifier serves the field and is the base of each row's padding
            // chain.
            val fillMaxWidth = Modifier.fillMaxWidth()
            OutlinedTextField(
                value = text.value,
                onValueChange = StateSetters(text as MutableState<Any?>, 17),
                modifier = fillMaxWidth,
                label = { Text("Текст") },
                shape = RoundedCornerShape(12.dp),
            )
            Row(
                modifier = fillMaxWidth.padding(
                    start = 0.dp,
                    top = 12.dp,
                    end = 0.dp,
                    bottom = 0.dp,
                ),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each key has weight 1f, so the four buttons split the row's width equally after
                // the 6dp gaps. Variants 1 to 4 match KeyActionCallback's branches.
                KeyButton("Enter", Modifier.weight(1f), KeyActionCallback(remote, 1))
                KeyButton("Esc", Modifier.weight(1f), KeyActionCallback(remote, 2))
                KeyButton("Tab", Modifier.weight(1f), KeyActionCallback(remote, 3))
                KeyButton("Back", Modifier.weight(1f), KeyActionCallback(remote, 4))
            }
            // Later rows use a 6dp top gap instead of 12dp, so the first row sits further from the
            // text field.
            Row(
                modifier = fillMaxWidth.padding(
                    start = 0.dp,
                    top = 6.dp,
                    end = 0.dp,
                    bottom = 0.dp,
                ),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                KeyButton("Left", Modifier.weight(1f), KeyActionCallback(remote, 5))
                KeyButton("Up", Modifier.weight(1f), KeyActionCallback(remote, 6))
                KeyButton("Down", Modifier.weight(1f), KeyActionCallback(remote, 7))
                KeyButton("Right", Modifier.weight(1f), KeyActionCallback(remote, 8))
            }
            Row(
                modifier = fillMaxWidth.padding(
                    start = 0.dp,
                    top = 6.dp,
                    end = 0.dp,
                    bottom = 0.dp,
                ),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Variants 9 to 11 send a key with the ctrl modifier, and 12 sends a single tap.
                // This sheet uses neither variant 0 nor 13.
                KeyButton("Ctrl+A", Modifier.weight(1f), KeyActionCallback(remote, 9))
                KeyButton("Ctrl+C", Modifier.weight(1f), KeyActionCallback(remote, 10))
                KeyButton("Ctrl+V", Modifier.weight(1f), KeyActionCallback(remote, 11))
                KeyButton("Win", Modifier.weight(1f), KeyActionCallback(remote, 12))
            }
        }
    }
}

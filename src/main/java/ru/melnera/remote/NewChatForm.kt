/*
 * Edits the three inputs of a new chat, all held in MutableState owned by the caller: the title
 * text, the lifetime in hours and an optional peer login. Each control writes straight into its
 * state and reads it back to choose its highlight colour. Nothing is validated or sent from here.
 */
package ru.melnera.remote

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.melnera.remote.msg.MsgStore

/** New chat form: title, lifetime and the user the chat is created with. */
@Composable
fun NewChatForm(
    title: MutableState<String>,
    ttlHours: MutableState<Int>,
    store: MsgStore,
    peer: MutableState<String?>,
) {
    Column {
        // singleLine keeps the title on one line, so Enter does not add a newline.
        OutlinedTextField(
            value = title.value,
            onValueChange = { title.value = it },
            label = { Text("Название") },
            singleLine = true,
        )
        Text(
            "Срок действия",
            modifier = Modifier.padding(top = 10.dp),
            color = ZColor.Muted, fontSize = 11.sp,
        )
        // The three presets set ttlHours to 24, 168 (7 × 24) or 0, and the one equal to the
        // current value is tinted Accent. Any other value leaves no option highlighted.
        Row {
            // 0 hours means the chat never expires
            listOf(24 to "24 ч", 168 to "7 дней", 0 to "бессрочно").forEach { option ->
                TextButton(onClick = { ttlHours.value = option.first }) {
                    Text(
                        option.second,
                        color = if (ttlHours.value == option.first) ZColor.Accent else ZColor.Muted,
                    )
                }
            }
        }
        Text("Чат будет создан с:", color = ZColor.Muted, fontSize = 11.sp)
        // The peer row scrolls sideways, so a long user list stays on one line.
        Row(Modifier.horizontalScroll(rememberScrollState())) {
            // A null peer is the "Все" choice, and it is highlighted whenever no login is
            // selected.
            TextButton(onClick = { peer.value = null }) {
                Text("Все", color = if (peer.value == null) ZColor.Accent else ZColor.Muted)
            }
            // Users whose role is exactly "admin" are left out. The login is what gets stored in
            // peer and compared for the highlight. If the chosen user later drops out of
            // store.users, peer keeps that login and no button is highlighted.
            store.users.filter { it.role != "admin" }.forEach { user ->
                TextButton(onClick = { peer.value = user.login }) {
                    Text(user.login, color = if (peer.value == user.login) ZColor.Accent else ZColor.Muted)
                }
            }
        }
    }
}

/*
 * Draws the chat's bottom input row: an attach button, a text field bound to a shared draft state,
 * and a round action button. The draft state drives the whole row. Each edit goes through
 * MsgChatDraftLambda, which writes the draft back and may report typing. The same state sets the
 * round button's color, icon and tap action. A non-blank draft is sent by MsgChatSendLambda, and a
 * blank one makes the tap call onRecord.
 */
package ru.melnera.remote.msg

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AttachFile
import androidx.compose.material.icons.rounded.Send
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.melnera.remote.ZColor

/**
 * Нижняя панель ввода чата.
 *
 * Скрепка открывает выбор фото, справа от поля текста — круглая кнопка:
 * при непустом черновике отправляет текст, иначе запускает запись видео.
 */
@Composable
internal fun MsgChatInputBar(
    picker: ManagedActivityResultLauncher<String, Uri?>,
    draftDelegate: MutableState<String>,
    store: MsgStore,
    dialogId: Long,
    onRecord: () -> Unit,
) {
    // navigationBarsPadding and imePadding keep the row above the system navigation bar and the
    // on-screen keyboard. Bottom alignment keeps the buttons level with the last line as a
    // multi-line field grows taller.
    Row(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .imePadding()
            .padding(horizontal = 4.dp, vertical = 6.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        IconButton(onClick = { picker.launch("image/*") }) {
            Icon(Icons.Rounded.AttachFile, contentDescription = "прикрепить")
        }
        // The field only shows draftDelegate.value and never changes it itself, so typed
        // characters appear only because the draft lambda writes them back. weight(1f) gives the
        // field all width left after the fixed-size buttons. Transparent indicator colors hide the
        // underline, so only the rounded container shows.
        TextField(
            value = draftDelegate.value,
            onValueChange = MsgChatDraftLambda(store, dialogId, draftDelegate),
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(18.dp)),
            placeholder = { Text("Сообщение") },
            colors = TextFieldDefaults.colors(
                focusedTextColor = ZColor.Text,
                unfocusedTextColor = ZColor.Text,
                focusedContainerColor = ZColor.SurfaceHigh,
                unfocusedContainerColor = ZColor.SurfaceHigh,
                cursorColor = ZColor.Accent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
        )
        Spacer(Modifier.width(6.dp))
        // Background, icon and tint each test isNotBlank on the same state, so they match the tap
        // action, which repeats that test at tap time. For example, a draft of "   " counts as
        // blank: the button is gray, shows a camera, and a tap starts recording instead of
        // sending.
        Box(
            Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(if (draftDelegate.value.isNotBlank()) ZColor.Accent else ZColor.SurfaceHigh)
                .clickable(onClick = MsgChatSendLambda(store, dialogId, onRecord, draftDelegate)),
            contentAlignment = Alignment.Center,
        ) {
            // Black on the accent background marks the send state, and the regular text color on
            // SurfaceHigh marks the record state.
            Icon(
                if (draftDelegate.value.isNotBlank()) Icons.Rounded.Send else Icons.Rounded.Videocam,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (draftDelegate.value.isNotBlank()) Color.Black else ZColor.Text,
            )
        }
    }
}

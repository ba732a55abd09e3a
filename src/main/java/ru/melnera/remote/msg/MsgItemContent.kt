/*
 * Builds the per-index content lambda for a lazy list and picks one of two row layouts by classId.
 * Both branches cast items[index] and target to the types their layout needs, so the caller must
 * pass a matching list and target. An admin user row shows name, login and a block toggle. A dialog
 * row shows an avatar letter, a message preview and an unread badge, and opens the dialog on
 * click. Every row ends with a soft divider.
 */
package ru.melnera.remote.msg

import ru.melnera.remote.toggleBlocked
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.melnera.remote.ZColor

/**
 * Item content for lazy lists: [classId] 0 renders an admin user row ([target] is a [MsgStore]),
 * any other value renders a dialog row ([target] is the open-dialog callback).
 */
internal fun MsgItemContent(items: List<*>, target: Any, classId: Int): @Composable LazyItemScope.(Int) -> Unit = when (classId) {
        0 -> { index ->
            val msgUser = items[index] as MsgUser
            Row(Modifier.fillMaxWidth(1f).padding(horizontal = 16.dp, vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // Admins get the suffix after two spaces, so name "Ivan" with role "admin"
                    // gives "Ivan  (админ)".
                    val str = msgUser.name + if (msgUser.role == "admin") "  (админ)" else ""
                    // Blocked users' names use the muted color, which sets them apart from active
                    // users.
                    Text(str, fontSize = 14.sp, color = if (msgUser.blocked) ZColor.Muted else ZColor.Text)
                    Text(msgUser.login, fontSize = 11.sp, color = ZColor.Muted)
                }
                // Admin accounts get no button, so toggleBlock is only reachable for users with
                // other roles.
                if (msgUser.role != "admin") {
                    TextButton(onClick = { toggleBlocked(msgUser, target as MsgStore) }) {
                        // The label reflects the current blocked flag on this MsgUser.
                        Text(if (msgUser.blocked) "откр." else "блок", fontSize = 11.sp, color = ZColor.Muted)
                    }
                }
            }
            HorizontalDivider(color = ZColor.LineSoft)
        }
        else -> { index ->
            val msgDialog = items[index] as MsgDialog
            val str: String
            // A null peer falls back to "Контакт", which also feeds the avatar letter.
            str = msgDialog.peer?.name ?: "Контакт"
            // Only the Function1 shape is checked at runtime, because the parameter and return
            // types are erased.
            val onOpen = target as (MsgDialog) -> Unit
            val modifier: Modifier = Modifier
            // Keying remember on onOpen and msgDialog keeps the same click lambda across
            // recompositions until either one changes.
            Row(modifier.fillMaxWidth(1f).clickable(onClick = remember(onOpen, msgDialog) { { onOpen(msgDialog) } }).padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(modifier.size(44.dp).clip(CircleShape).background(ZColor.SurfaceHigh), Alignment.Center) {
                    // The avatar shows the first character uppercased, so "anna" gives "A", and an
                    // empty name gives an empty circle.
                    Text(str.take(1).uppercase(), fontSize = 17.sp, color = ZColor.Text)
                }
                Column(Modifier.weight(1f).padding(start = 12.dp)) {
                    Text(str, fontSize = 15.sp, color = ZColor.Text, fontWeight = FontWeight.Medium)
                    // The preview is checked in order: no last message, then a photo, then a video
                    // note, otherwise the text or an empty string if it is null. One line only.
                    Text(if (msgDialog.last == null) "нет сообщений" else if (msgDialog.last.kind == "photo") "Фото" else if (msgDialog.last.kind == "video_note") "Кружок" else msgDialog.last.text ?: "", fontSize = 12.sp, color = ZColor.Muted, maxLines = 1)
                }
                val unread = msgDialog.unread
                // The badge appears only for positive counts, so zero hides it.
                if (unread > 0) {
                    Box(modifier.clip(CircleShape).background(ZColor.Accent).padding(horizontal = 6.dp, vertical = 2.dp)) {
                        Text(unread.toString(), fontSize = 11.sp, color = Color.Black)
                    }
                }
            }
            HorizontalDivider(color = ZColor.LineSoft)
        }
    }

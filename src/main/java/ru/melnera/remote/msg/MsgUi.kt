package ru.melnera.remote.msg

import android.content.Context
import android.content.Intent
import android.view.TextureView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AdminPanelSettings
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.launch
import ru.melnera.remote.ButtonActions
import ru.melnera.remote.CopyLinkActions
import ru.melnera.remote.NewChatForm
import ru.melnera.remote.BrowserMessengerActions
import ru.melnera.remote.ZColor
import ru.melnera.remote.ZPrimaryButton
import ru.melnera.remote.openDialog
import java.text.SimpleDateFormat
import java.util.Date

/** The messenger's colours, as its screens take them. */
internal val LocalZ = staticCompositionLocalOf { ZColor }

/** Secondary text. */
internal val ZColor.TextSecondary get() = Text.copy(alpha = 0.8f)

/** The app's one messenger store, provided by RemoteApp. */
val LocalMsgStore = staticCompositionLocalOf<MsgStore> { error("no messenger store") }

/** The messenger section: sign-in, chats and one chat, by [MsgRoute]. */
@Composable
fun MessengerScreen() {
    val store = LocalMsgStore.current
    val route = remember { mutableStateOf<MsgRoute>(MsgRoute.Login) }
    LaunchedEffect(store.token) { messengerRouteInit(store, route) }
    DisposableEffect(store) { MsgStoreCallbacks(store, 3)(this) as DisposableEffectResult }
    val admin = remember { mutableStateOf(false) }
    when (val current = route.value) {
        MsgRoute.Login -> MsgLogin(store)
        MsgRoute.Chats -> if (admin.value) MsgAdmin(store, { admin.value = false }, { route.value = MsgRoute.History(it) },
            { admin.value = false; route.value = MsgRoute.Chat(it) })
        else MsgChats(store, { admin.value = true }) { id -> if (id != null) route.value = MsgRoute.Chat(id) }
        is MsgRoute.Chat -> MsgChat(store, current.id, { route.value = MsgRoute.Chats }, MsgRecordNavigation(current, route, 0))
        is MsgRoute.Record -> MsgRecord({ file, ms ->
            store.scope.launch { store.sendVideoNoteBody(current.dialogId, file, ms) }
            MsgRecordNavigation(current, route, 1)()
        }, MsgRecordNavigation(current, route, 1))
        is MsgRoute.History -> MsgAdminHistory(store, current.dialog) { route.value = MsgRoute.Chats }
    }
}

@Composable
internal fun MsgLogin(store: MsgStore) {
    val login = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val reveal = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.spacedBy(10.dp, Alignment.CenterVertically)) {
        OutlinedTextField(login.value, MsgInputHandler(store, login, 0), Modifier.fillMaxWidth(),
            label = { Text("Логин") }, singleLine = true)
        OutlinedTextField(password.value, MsgInputHandler(store, password, 2), Modifier.fillMaxWidth(),
            label = { Text("Пароль") }, singleLine = true,
            visualTransformation = if (reveal.value) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = { TextButton({ reveal.value = !reveal.value }) { MsgLoginRevealLabel(reveal)(this) } })
        store.error?.let { ErrBox(LocalZ.current, it) { store.error = null } }
        ZPrimaryButton("Войти", enabled = login.value.isNotBlank() && password.value.isNotEmpty(), loading = store.busy,
            onClick = ButtonActions(store, login, password, 17))
    }
}

/** The chat list: who I am, my invite code, adding a contact, and the dialogs. */
@Composable
internal fun MsgChats(store: MsgStore, onAdmin: () -> Unit, onOpen: (Long?) -> Unit) {
    val showAdd = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.padding(start = 8.dp).size(8.dp).clip(CircleShape).background(if (store.connected) ZColor.Success else ZColor.Muted))
            Text(store.me?.name ?: "", Modifier.padding(start = 8.dp).weight(1f), ZColor.Text, 15.sp)
            TextButton({ showAdd.value = true }) {
                Icon(Icons.Rounded.PersonAdd, null, Modifier.size(16.dp), ZColor.Accent)
                Spacer(Modifier.width(4.dp))
                Text("добавить", color = ZColor.Accent, fontSize = 12.sp)
            }
            if (store.me?.canAdmin == true) TextButton(onAdmin) {
                Icon(Icons.Rounded.AdminPanelSettings, null, Modifier.size(16.dp), ZColor.Sand)
                Spacer(Modifier.width(4.dp))
                Text("админка", color = ZColor.Sand, fontSize = 12.sp)
            }
            TextButton({ store.signOut(null) }) { Text("выйти", color = ZColor.Muted, fontSize = 12.sp) }
        }
        MyCodeRow(store)
        store.error?.let { ErrBox(LocalZ.current, it) { store.error = null } }
        LazyColumn(Modifier.fillMaxSize()) {
            items(store.dialogs.size, { store.dialogs[it].id }, itemContent = MsgItemContent(store.dialogs, { d: MsgDialog -> openDialog(onOpen, d) }, 1))
        }
    }
    if (showAdd.value) AddContactDialog(store) { showAdd.value = false }
}

/** My invite code, to copy or send to someone. */
@Composable
internal fun MyCodeRow(store: MsgStore) {
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("мой код: ", color = ZColor.Muted, fontSize = 12.sp)
        Text(store.myCode ?: "…", Modifier.weight(1f), ZColor.Text, 14.sp, fontFamily = FontFamily.Monospace)
        TextButton(BrowserMessengerActions(store, 9, clipboard)) { Text("копировать", color = ZColor.Muted, fontSize = 12.sp) }
        TextButton(BrowserMessengerActions(store, 10, context)) { Text("отправить", color = ZColor.Accent, fontSize = 12.sp) }
    }
}

@Composable
fun AddContactDialog(store: MsgStore, onClose: () -> Unit) {
    val code = remember { mutableStateOf("") }
    val clipboard = LocalClipboardManager.current
    AlertDialog(onClose,
        confirmButton = { TextButton(ButtonActions(store, code, onClose, 14), enabled = code.value.isNotBlank() && !store.busy) { Text("Добавить") } },
        dismissButton = { TextButton(onClose) { Text("Отмена") } },
        title = { Text("Добавить контакт") },
        text = {
            Column {
                OutlinedTextField(code.value, MsgInputHandler(store, code, 1), label = { Text("Код") }, singleLine = true)
                TextButton(BrowserMessengerActions(clipboard, 2, code)) { Text("вставить") }
                store.error?.let { Text(it, color = ZColor.Danger, fontSize = 12.sp) }
            }
        })
}

/** One dialog: its messages, typing and upload state, and the input bar. */
@Composable
internal fun MsgChat(store: MsgStore, dialogId: Long, onBack: () -> Unit, onRecord: () -> Unit) {
    val context = LocalContext.current
    val draft = remember(dialogId) { mutableStateOf("") }
    val fullPhoto = remember { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent(), MsgChatPhotoLambda(store, dialogId, context))
    DisposableEffect(dialogId) { openMsgChatDialog(store, dialogId); MsgStoreDisposer(store, 0) }
    val noMessages = remember(dialogId) { mutableStateListOf<MsgMessage>() }
    val messages = store.messagesByDialog[dialogId] ?: noMessages
    LaunchedEffect(messages.size) { scrollToLastItem(messages.size, listState) }
    BackHandler(onBack = onBack)
    MsgScreen(LocalZ.current, store.dialogs.firstOrNull { it.id == dialogId }?.peer?.name ?: "Контакт", onBack) {
        if (store.typingIn == dialogId) Text("печатает…", Modifier.padding(horizontal = 16.dp), ZColor.Accent, 11.sp)
        store.error?.let { ErrBox(LocalZ.current, it) { store.error = null } }
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), listState, PaddingValues(10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp), content = MsgChatListLambda(messages, store, fullPhoto))
        if (store.uploading) Row(Modifier.padding(horizontal = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(Modifier.size(13.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(6.dp))
            Text("отправляю…", color = ZColor.Text, fontSize = 11.sp)
        }
        MsgChatInputBar(picker, draft, store, dialogId, onRecord)
    }
    fullPhoto.value?.let { id ->
        Dialog({ fullPhoto.value = null }) {
            MsgImage(store.media, id, Modifier.fillMaxWidth().clickable { fullPhoto.value = null }, ContentScale.Fit)
        }
    }
}

@Composable
internal fun MsgChatItem(msg: MsgMessage, store: MsgStore, onPhotoClick: (String) -> Unit) {
    val me = store.me
    MsgBubble(msg, me != null && msg.senderId == me.id, store.media, store.api, onPhotoClick)
}

/** A message: mine on the right with its read mark, theirs on the left. */
@Composable
internal fun MsgBubble(msg: MsgMessage, mine: Boolean, media: MsgMedia, api: MsgApi, onPhoto: (String) -> Unit) {
    Box(Modifier.fillMaxWidth(), if (mine) Alignment.CenterEnd else Alignment.CenterStart) {
        Column(Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(14.dp))
            .background(if (mine) ZColor.AccentSoft else ZColor.SurfaceHigh).padding(horizontal = 10.dp, vertical = 6.dp)) {
            if (msg.kind == "photo" && msg.mediaId != null) {
                MsgImage(media, msg.mediaId, Modifier.size(200.dp).clip(RoundedCornerShape(8.dp)).clickable { onPhoto(msg.mediaId) })
            }
            if (msg.kind == "video_note" && msg.mediaId != null) MsgVideoNote(msg.mediaId, api)
            if (!msg.text.isNullOrBlank()) Text(msg.text, color = ZColor.Text, fontSize = 14.sp)
            val time = SimpleDateFormat("HH:mm", RU).format(Date(msg.createdAt * 1000))
            Text(if (!mine) time else if (msg.readAt != null) "$time ✓✓" else "$time ✓",
                Modifier.align(Alignment.End), ZColor.Muted, 10.sp)
        }
    }
}

/** A video note: a round looping clip with its progress ring. */
@Composable
internal fun MsgVideoNote(mediaId: String, api: MsgApi) {
    val context = LocalContext.current
    val ready = remember(mediaId) { mutableStateOf(false) }
    val failed = remember(mediaId) { mutableStateOf(false) }
    val player = remember(mediaId) { mutableStateOf<ExoPlayer?>(null) }
    val playing = remember(mediaId) { mutableStateOf(false) }
    val progress = remember(mediaId) { mutableStateOf(0f) }
    val textureView = remember(mediaId) { mutableStateOf<TextureView?>(null) }
    DisposableEffect(mediaId) { startVideoNotePlayer(context, api, mediaId, ready, failed, player) }
    LaunchedEffect(player.value) { pollVideoNote(player, playing, progress) }
    Box(Modifier.size(200.dp).clip(CircleShape).background(ZColor.SurfaceAlt), Alignment.Center) {
        player.value?.let { AndroidView(MsgChatVideoViewLambda(textureView, it, failed), Modifier.fillMaxSize()) }
        if (failed.value) Icon(Icons.Rounded.Videocam, "Кружок", Modifier.size(32.dp), ZColor.Muted)
        else if (!ready.value) CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
        CircularProgressIndicator({ progress.value }, Modifier.fillMaxSize(), ZColor.Accent, 3.dp, Color.Transparent)
    }
}

/** A picture from the messenger's media, downloaded once and cached. */
@Composable
internal fun MsgImage(media: MsgMedia, mediaId: String, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Crop) {
    val bitmap = remember(mediaId) { mutableStateOf<ImageBitmap?>(media.bitmaps[mediaId]?.asImageBitmap()) }
    LaunchedEffect(mediaId) { if (bitmap.value == null) MsgImageLoader(media, mediaId)(bitmap) }
    val shown = bitmap.value
    if (shown != null) Image(shown, "фото", modifier, contentScale = contentScale)
    else Box(modifier.background(ZColor.SurfaceAlt))
}

/** A messenger screen: a back link and a title over [content]. */
@Composable
internal fun MsgScreen(c: ZColor, title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onBack) { Text("‹ назад", color = c.Muted, fontSize = 12.sp) }
            Text(title, color = c.Text, fontSize = 15.sp)
        }
        content()
    }
}

/** An error; a tap dismisses it. */
@Composable
internal fun ErrBox(c: ZColor, text: String, onDismiss: () -> Unit) {
    Text(text, Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp).clip(RoundedCornerShape(10.dp))
        .background(c.Danger.copy(alpha = 0.15f)).clickable(onClick = onDismiss).padding(10.dp), c.Danger, 13.sp)
}

/** Sends an invite code through the system's share sheet. */
fun shareCode(context: Context, code: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, code)
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** An admin's row for one user, with the block toggle (MsgItemContent's user layout). */
@Composable
internal fun LazyItemScope.AdminUserRow(user: MsgUser, store: MsgStore) = MsgItemContent(listOf(user), store, 0)(this, 0)

/** A spinner while the admin's lists load. */
@Composable
internal fun ZLoader(c: ZColor, modifier: Modifier = Modifier) {
    Box(modifier, Alignment.Center) { CircularProgressIndicator(color = c.Accent) }
}

@Composable
internal fun OverviewRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(label, Modifier.weight(1f), ZColor.Muted, 13.sp)
        Text(value, color = ZColor.Text, fontSize = 13.sp)
    }
}

/** The server's counts. */
@Composable
internal fun AdminOverview(store: MsgStore) {
    val o = store.overview ?: return
    Column {
        OverviewRow("Пользователи", o.users.toString())
        OverviewRow("Диалоги", "${o.dialogs} (снесено ${o.wipedDialogs})")
        OverviewRow("Сообщения", "${o.messages} (в архиве ${o.archivedMessages})")
        OverviewRow("Файлы", "${o.storage.count} · ${o.storage.used / 1024} из ${o.storage.quota / 1024} КБ")
    }
}

/** Invite codes: a new one (for me or for a user), sharing and revoking. */
@Composable
internal fun AdminInvites(store: MsgStore) {
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    val creating = remember { mutableStateOf(false) }
    Column {
        TextButton({ creating.value = true }) {
            Icon(Icons.Rounded.Add, null, tint = ZColor.Accent)
            Text("Создать", color = ZColor.Accent)
        }
        LazyColumn {
            items(store.invites.size, { store.invites[it].code }) { i ->
                val invite = store.invites[i]
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f).clickable(onClick = ButtonActions(invite, clipboard, context, 15))) {
                        Text(invite.code, color = if (invite.revoked) ZColor.Muted else ZColor.Text, fontSize = 14.sp, fontFamily = FontFamily.Monospace)
                        Text(listOfNotNull(invite.note, if (invite.revoked) "отозван" else null, invite.usedBy?.let { "использован" }).joinToString(" · "),
                            color = ZColor.Muted, fontSize = 11.sp)
                    }
                    if (!invite.revoked) TextButton(BrowserMessengerActions(store, 3, invite)) { Text("отозвать", color = ZColor.Danger, fontSize = 12.sp) }
                }
            }
        }
    }
    if (creating.value) {
        val note = remember { mutableStateOf("") }
        val ttlHours = remember { mutableStateOf(24) }
        val peer = remember { mutableStateOf<String?>(null) }
        AlertDialog({ creating.value = false },
            confirmButton = {
                TextButton({
                    creating.value = false
                    store.createInvite(ttlHours.value, note.value, store.users.firstOrNull { it.login == peer.value }?.id) { code ->
                        CopyLinkActions(clipboard, context, 1)(code)
                    }
                }) { Text("Создать") }
            },
            dismissButton = { TextButton({ creating.value = false }) { Text("Отмена") } },
            title = { Text("Новый код") },
            text = { NewChatForm(note, ttlHours, store, peer) })
    }
}

/** Every dialog on the server: its history, the chat itself when it is mine, and wiping it. */
@Composable
internal fun AdminDialogs(store: MsgStore, onHistory: (MsgAdminDialog) -> Unit, onOpenChat: (Long) -> Unit) {
    val wiping = remember { mutableStateOf<MsgAdminDialog?>(null) }
    LazyColumn {
        items(store.adminDialogs.size, { store.adminDialogs[it].id }) { i ->
            val d = store.adminDialogs[i]
            Row(Modifier.fillMaxWidth().clickable { onHistory(d) }.padding(horizontal = 16.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("${d.a.name} ↔ ${d.b.name}", color = if (d.wipedAt != null) ZColor.Muted else ZColor.Text, fontSize = 14.sp)
                    Text(if (d.wipedAt != null) "снесён" else "сообщений: ${d.messageCount}", color = ZColor.Muted, fontSize = 11.sp)
                }
                if (store.dialogs.any { it.id == d.id }) TextButton({ onOpenChat(d.id) }) { Text("открыть", color = ZColor.Muted, fontSize = 12.sp) }
                if (d.wipedAt == null) TextButton({ wiping.value = d }) {
                    Icon(Icons.Rounded.Delete, null, Modifier.size(17.dp), ZColor.Danger)
                    Text("снести", color = ZColor.Danger, fontSize = 12.sp)
                }
            }
        }
    }
    wiping.value?.let { d ->
        AlertDialog({ wiping.value = null },
            confirmButton = { TextButton(ButtonActions(store, d, wiping, 16)) { Text("Снести", color = ZColor.Danger) } },
            dismissButton = { TextButton({ wiping.value = null }) { Text("Отмена") } },
            title = { Text("Снести чат?") },
            text = { Text("${d.a.name} ↔ ${d.b.name}") })
    }
}

/** Users, each with the block toggle. */
@Composable
internal fun AdminUsers(store: MsgStore) {
    LazyColumn { MsgStoreCallbacks(store, 2)(this) }
}

/** An admin's view of one dialog's history, wiped messages included. */
@Composable
internal fun MsgAdminHistory(store: MsgStore, dialog: MsgAdminDialog, onBack: () -> Unit) {
    val reload = remember { mutableStateOf(0) }
    LaunchedEffect(dialog.id, reload.value) { store.loadHistory(dialog.id) }
    BackHandler(onBack = onBack)
    MsgScreen(LocalZ.current, "${dialog.a.name} ↔ ${dialog.b.name}", onBack) {
        TextButton({ reload.value++ }) { Text("обновить", color = ZColor.Text, fontSize = 12.sp) }
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(store.history.size) { i -> MsgChatItemLambda(store.history, dialog, store).invoke(this, i, currentComposer, 0) }
        }
    }
}

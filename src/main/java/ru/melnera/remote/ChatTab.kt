/*
 * Builds the chat screen of a remote agent client in Compose: a header with a menu and chips, the
 * message feed, a composer, pickers and dialogs, plus a video surface and a log sheet. ChatTab
 * owns all visibility flags and local input state, reads everything else from OcStore, and passes
 * lambdas down so ChatHeader, Composer and the cards only raise events. Auto-scroll works through
 * the `follow` flag: the list's scroll position sets it, and changes to store.contentVersion or
 * the keyboard re-read it.
 */
@file:OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)

package ru.melnera.remote

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.BasePlayer
import androidx.recyclerview.widget.RecyclerView
import java.io.IOException
import java.math.RoundingMode
import java.security.cert.Certificate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.math.abs
import kotlinx.coroutines.launch
import okhttp3.CipherSuite
import okhttp3.Handshake
import okhttp3.Response
import okhttp3.TlsVersion
import okhttp3.WebSocket
import okhttp3.internal.immutableListOf
import okhttp3.internal.ws.RealWebSocket
import okio.ByteString

// ───── Шапка чата ─────────────────────────────────────────────────────────────────

@Composable
fun ChatHeader(
    store: OcStore,
    menuOpen: Boolean,
    onMenuOpenChange: (Boolean) -> Unit,
    onSessions: () -> Unit,
    onModel: () -> Unit,
    onAgent: () -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit,
    onRefresh: () -> Unit,
    onCompact: () -> Unit,
    onCopyId: () -> Unit,
    onUndo: () -> Unit,
    onRedo: () -> Unit,
    onShare: () -> Unit,
    onTodos: () -> Unit,
    onDiffs: () -> Unit,
) {
    // Two stacked rows: the top one carries the title, status, busy controls and overflow menu,
    // and the bottom one is a scrolling strip of model, agent and balance chips.
    Column(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().padding(start = 12.dp, top = 4.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Tapping the title block opens the session list and a long press starts a rename, so
            // both gestures reach the same callbacks as the menu items.
            Column(Modifier.weight(1f).combinedClickable(onLongClick = onRename, onClick = onSessions)) {
                // A missing session and a blank title get different placeholders: null yields the
                // no-session text, while a title of "  " passes ifBlank and yields the untitled
                // text.
                val title = store.currentSession?.title?.let { it.ifBlank { "Без названия" } } ?: "Нет сессии"
                Text(title, maxLines = 1, style = MaterialTheme.typography.titleSmall)
                // While busy, the subtitle shows store.phase, or a default word if the phase is
                // blank; when idle it shows the size of store.sessions.
                val sub = if (store.busy) store.phase.ifBlank { "работает" } else "готов · ${store.sessions.size} сессий"
                Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
            // The spinner and stop button exist only while store.busy is true, and stop aborts the
            // reply directly instead of going through a callback.
            if (store.busy) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                IconButton(onClick = ChatStoreActions(store, 1)) { Icon(Icons.Default.Stop, null) }
            }
            Box {
                IconButton(onClick = { onMenuOpenChange(true) }) { Icon(Icons.Default.MoreVert, "Действия с сессией") }
                // Menu visibility belongs to the caller, so every item first reports false through
                // onMenuOpenChange and only then runs its action (ChatHeaderMenuItemAction).
                DropdownMenu(expanded = menuOpen, onDismissRequest = { onMenuOpenChange(false) }) {
                    DropdownMenuItem(text = { Text("Сессии") }, onClick = ChatHeaderMenuItemAction(onMenuOpenChange, onSessions))
                    DropdownMenuItem(text = { Text("Обновить") }, onClick = ChatHeaderMenuItemAction(onMenuOpenChange, onRefresh))
                    DropdownMenuItem(text = { Text("Новая сессия") }, onClick = ChatHeaderMenuItemAction(onMenuOpenChange, ChatStoreActions(store, 0)))
                    DropdownMenuItem(text = { Text("Переименовать") }, onClick = ChatHeaderMenuItemAction(onMenuOpenChange, onRename))
                    DropdownMenuItem(text = { Text("Разветвить") }, onClick = ChatHeaderMenuItemAction(onMenuOpenChange, ChatStoreActions(store, 8)))
                    DropdownMenuItem(text = { Text("Создать AGENTS.md") }, onClick = ChatHeaderMenuItemAction(onMenuOpenChange, ChatStoreActions(store, 3)))
                    DropdownMenuItem(text = { Text("Сжать контекст") }, onClick = ChatHeaderMenuItemAction(onMenuOpenChange, onCompact))
                    DropdownMenuItem(text = { Text("Скопировать ID") }, onClick = ChatHeaderMenuItemAction(onMenuOpenChange, onCopyId))
                    DropdownMenuItem(text = { Text("Отменить") }, onClick = ChatHeaderMenuItemAction(onMenuOpenChange, onUndo))
                    DropdownMenuItem(text = { Text("Повторить") }, onClick = ChatHeaderMenuItemAction(onMenuOpenChange, onRedo))
                    DropdownMenuItem(text = { Text("Поделиться") }, onClick = ChatHeaderMenuItemAction(onMenuOpenChange, onShare))
                    DropdownMenuItem(text = { Text("Задачи") }, onClick = ChatHeaderMenuItemAction(onMenuOpenChange, onTodos))
                    DropdownMenuItem(text = { Text("Изменения") }, onClick = ChatHeaderMenuItemAction(onMenuOpenChange, onDiffs))
                    DropdownMenuItem(text = { Text("Удалить") }, onClick = ChatHeaderMenuItemAction(onMenuOpenChange, onDelete))
                }
            }
        }
        // The horizontal scroll keeps long model or agent names on one line, so the chips never
        // wrap to a second line.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            MiniChip(store.selectedModel?.name ?: "модель", onModel)
            MiniChip(store.selectedAgent ?: "агент", onAgent)
            // Only the first entry of store.funds is shown, and with an empty list no balance chip
            // appears at all.
            val funds = store.funds.firstOrNull()
            if (funds != null) {
                // Matching is case-insensitive through Locale.ROOT, so "usd" becomes "$", and an
                // unknown code such as "GBP" is printed as the code itself.
                val symbol = when (funds.currency.uppercase(Locale.ROOT)) {
                    "USD" -> "$"
                    "RUB" -> "₽"
                    "EUR" -> "€"
                    else -> funds.currency
                }
                // Рубли показываются без копеек
                val amount = if (funds.currency.uppercase(Locale.ROOT) == "RUB") "%.0f".format(funds.balance)
                else "%.2f".format(funds.balance)
                // For example, balance 12.5 in USD gives "12.50 $" and 1234.6 in RUB gives "1235
                // ₽"; trim removes the dangling space when the currency string is empty. The chip
                // has a no-op click.
                MiniChip("${funds.label}: ${"$amount $symbol".trim()}") {}
            }
        }
    }
}

@Composable
fun MiniChip(text: String, onClick: () -> Unit) {
    // combinedClickable is given only onClick here, so the chip responds to taps alone, with no
    // long-press handler.
    Surface(Modifier.combinedClickable(onClick = onClick), shape = RoundedCornerShape(50),
        color = MaterialTheme.colorScheme.secondaryContainer) {
        Text(text, Modifier.padding(horizontal = 10.dp, vertical = 5.dp), maxLines = 1,
            style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
fun ErrorBanner(text: String, onDismiss: () -> Unit) {
    // A full-width strip in the error colours; the close button only calls onDismiss, and clearing
    // the error is up to the caller.
    Surface(Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.errorContainer) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(text, Modifier.weight(1f), color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.bodySmall)
            IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, null) }
        }
    }
}

// ───── Запрос разрешения от агента ───────────────────────────────────────────────

@Composable
fun PermissionCard(permission: OcPermission, onReply: (String) -> Unit) {
    // The three buttons send the fixed reply words "always", "once" and "reject" through onReply,
    // and the caller decides how to forward them for this permission.
    Card(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer)) {
        Column(Modifier.padding(12.dp)) {
            Text("Агент просит разрешение", fontWeight = FontWeight.SemiBold)
            Text(permission.permission, style = MaterialTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Button(onClick = { onReply("always") }) { Text("Всегда") }
                OutlinedButton(onClick = { onReply("once") }) { Text("Один раз") }
                OutlinedButton(onClick = { onReply("reject") }) { Text("Откл.") }
            }
        }
    }
}

@Composable
fun EmptyState(hasSession: Boolean, onNewSession: () -> Unit, onRetry: () -> Unit) {
    // Without a session the only action creates one; with an empty session the button calls
    // onRetry, which ChatTab wires to opening the commands sheet.
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Text(if (hasSession) "В этой сессии пока нет сообщений" else "Нет активной сессии",
            style = MaterialTheme.typography.titleMedium)
        Text(if (hasSession) "Напиши задачу — агент начнёт работу на компьютере"
        else "Создай сессию, чтобы начать", Modifier.padding(top = 6.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        if (!hasSession) {
            TextButton(onClick = onNewSession, modifier = Modifier.padding(top = 8.dp)) { Text("Создать сессию") }
        } else {
            TextButton(onClick = onRetry, modifier = Modifier.padding(top = 8.dp)) { Text("Команды") }
        }
    }
}

// ───── Вкладка чата ───────────────────────────────────────────────────────────────

@Composable
fun ChatTab(store: OcStore) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    val listState = rememberLazyListState()
    // Only the draft text is saveable and survives configuration changes; attachments and all
    // sheet flags use plain remember and reset.
    val inputState = rememberSaveable { mutableStateOf("") }
    var input by inputState
    val attachmentsState = remember { mutableStateOf(emptyList<Attach>()) }
    var attachments by attachmentsState
    // Quick prompts are loaded from QuickPrefs once, on first composition; after that, only the
    // QuickEditSheet callback updates both this state and the stored copy.
    var quick by remember { mutableStateOf(QuickPrefs.load(context)) }
    // True while the feed should stick to the newest item; the scroll listener below, the send
    // paths and the jump button all write it.
    val followState = remember { mutableStateOf(true) }
    var follow by followState
    var sessionsOpen by remember { mutableStateOf(false) }
    val modelOpenState = remember { mutableStateOf(false) }
    var modelOpen by modelOpenState
    val agentOpenState = remember { mutableStateOf(false) }
    var agentOpen by agentOpenState
    var commandsOpen by remember { mutableStateOf(false) }
    val filesOpenState = remember { mutableStateOf(false) }
    var filesOpen by filesOpenState
    var quickEditOpen by remember { mutableStateOf(false) }
    var diffOpen by remember { mutableStateOf(false) }
    var todoOpen by remember { mutableStateOf(false) }
    val renameOpenState = remember { mutableStateOf(false) }
    var renameOpen by renameOpenState
    var deleteOpen by remember { mutableStateOf(false) }
    var menuOpen by remember { mutableStateOf(false) }
    val imeVisible = WindowInsets.isImeVisible

    // The effect clears the toast after showing it, so the same text posted again shows again.
    LaunchedEffect(store.toast) { ChatTabToastEffect(store, context) }
    // Runs once per entry into composition, so opening the tab always triggers a fresh refresh.
    LaunchedEffect(Unit) { store.refresh() }
    // The balance chip is kept fresh while the chat is shown.
    LaunchedEffect(Unit) { fundsRefreshLoop(store) }
    // Following stops while the user scrolls away from the bottom; content that grows below
    // does not stop it.
    LaunchedEffect(listState) { chatStickWatcher(listState, followState) }
    // Each content change, while following, scrolls to the last message's bottom edge, so a long
    // reply is seen to its end.
    LaunchedEffect(store.contentVersion) { scrollToBottomIfStuck(followState, store, scope, listState) }
    // The keyboard shrinks the viewport: opening it turns following back on and scrolls down.
    LaunchedEffect(imeVisible) { imeScroll(imeVisible, followState, store, scope, listState) }

    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        ChatHeader(
            store, menuOpen, { menuOpen = it },
            { sessionsOpen = true }, { modelOpen = true }, { agentOpen = true },
            { renameOpen = true }, { deleteOpen = true },
            { store.refresh() }, ChatStoreActions(store, 2),
            {
                // With no current session an empty string is copied, and the toast still appears.
                clipboard.setText(AnnotatedString(store.currentSession?.id ?: ""))
                Toast.makeText(context, "Скопировано", Toast.LENGTH_SHORT).show()
            },
            { store.undo() }, ChatStoreActions(store, 4), ButtonActions(store, clipboard, context, 0),
            { todoOpen = true }, { diffOpen = true }
        )
        HorizontalDivider(color = ZColor.LineSoft)
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // The full-screen loader is used only when there is nothing to show; during a reload
            // with messages present, the list stays visible.
            if (store.loading && store.messages.isEmpty()) {
                ZLoading("Загружаю сессию")
            } else if (store.messages.isEmpty()) {
                EmptyState(hasSession = store.currentSession != null,
                    onNewSession = ChatStoreActions(store, 0), onRetry = { commandsOpen = true })
            } else {
                LazyColumn(Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(10.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Keying by message id keeps per-card state, such as an open menu or an
                    // expanded block, attached to the right message as the list changes; ids must
                    // be unique, because LazyColumn rejects duplicate keys.
                    items(store.messages, key = { it.id }) { message ->
                        MessageCard(message, wideScreen = false,
                            onCopy = {
                                clipboard.setText(AnnotatedString(
                                    message.parts.filter { it.kind == "text" }.joinToString("\n") { it.text }))
                            },
                            onRevert = { store.revert(message.id) },
                            onOpenDiff = { diffOpen = true })
                    }
                    // The busy indicator is appended as the last list item, so auto-scroll targets
                    // it while the agent works.
                    if (store.busy) {
                        item { ThinkingRow() }
                    }
                }
                // The jump button shows only when not following; it sets follow first so that
                // content arriving during the animation keeps the list pinned.
                if (!follow) {
                    SmallFloatingActionButton(
                        onClick = NoArgCallbacks(followState, store, scope, listState),
                        modifier = Modifier.align(Alignment.BottomEnd).padding(12.dp)
                    ) { Icon(Icons.Filled.ArrowDownward, "Вниз") }
                }
            }
        }
        // Pending questions and permissions are placed above the composer, and every reply is
        // routed straight to the store by its request or permission id.
        PendingSheet(store.questions, store.permissions, ChatTabReplyCallbacks(store, 0), ChatTabReplyCallbacks(store, 1),
            { requestId -> OneArgCallbacks(0, store)(requestId) })
        val error = store.error
        if (error != null) {
            // Dismissing writes null straight into store.error, which removes the banner on the
            // next recomposition.
            ErrorBanner(error, ChatStoreActions(store, 6))
        }
        Composer(
            input,
            { value ->
                input = value
                // Only a draft that is exactly "/" opens the commands sheet; "/x" or " /" do not.
                if (value == "/") commandsOpen = true
            },
            attachments,
            // The ✕ of a chip drops that attachment.
            { attachment -> attachments = attachments - attachment },
            { filesOpen = true },
            { commandsOpen = true },
            quick,
            // A tap sends the quick button's prompt, or runs it as a command; a long press puts
            // the prompt into the field.
            ChatTabQuickAction(store, followState),
            { button -> input = button.prompt },
            { quickEditOpen = true },
            store.busy,
            // Sends the draft with its attachments, or runs it as a command, and clears both.
            NoArgCallbacks(store, inputState, attachmentsState, followState, 0),
            ChatStoreActions(store, 7)
        )
    }

    // Sheets and dialogs are drawn outside the main Column as overlays, and each one closes by
    // resetting its own flag.
    if (sessionsOpen) {
        SessionsSheet(store) { sessionsOpen = false }
    }
    if (modelOpen) {
        ModelSheet(store.models, store.selectedModel, ChatTabPickerAction(store, modelOpenState), { modelOpen = false })
    }
    if (agentOpen) {
        AgentSheet(store.agents, store.selectedAgent, ChatTabAgentAction(store, agentOpenState), { agentOpen = false })
    }
    if (commandsOpen) {
        // Choosing a command closes the sheet and turns follow on before the command runs, so its
        // output scrolls into view.
        CommandsSheet(store.commands, { command, arguments ->
            commandsOpen = false
            follow = true
            store.runCommand(command.name, arguments)
        }, { commandsOpen = false })
    }
    if (filesOpen) {
        // A picked file is attached by its path on the PC, relative paths resolved in the
        // session's folder; the picker closes.
        FilesSheet(store, { path ->
            ButtonActions(ChatTabAddAttachment(attachmentsState, filesOpenState), FileHit(path), store.currentSession?.directory ?: "", 8)()
        }, { filesOpen = false })
    }
    if (quickEditOpen) {
        QuickEditSheet(quick, { list ->
            quick = list.map { QuickButton(it.first, it.second) }
            // The edited list is persisted at once, so it is what QuickPrefs.load returns on the
            // next first composition.
            QuickPrefs.save(context, quick)
            quickEditOpen = false
        }, { quickEditOpen = false })
    }
    if (diffOpen) {
        DiffSheet(store.diffs) { diffOpen = false }
    }
    if (todoOpen) {
        TodoSheet(store.todos) { todoOpen = false }
    }
    if (renameOpen) {
        // The dialog is prefilled with the current title, or empty text when there is no session.
        RenameDialog(store.currentSession?.title ?: "", ChatTabRenameAction(store, renameOpenState), { renameOpen = false })
    }
    if (deleteOpen) {
        // The dialog is closed before deleteSession runs, so it does not stay on screen for a
        // session that is already gone.
        ConfirmDialog("Сессия «${store.currentSession?.title ?: ""}» будет удалена безвозвратно.", {
            deleteOpen = false
            store.deleteSession()
        }, { deleteOpen = false })
    }
}

// ───── Поле ввода ────────────────────────────────────────────────────────────────

@Composable
fun Composer(
    value: String,
    onValueChange: (String) -> Unit,
    attachments: List<Attach>,
    onRemoveAttachment: (Attach) -> Unit,
    onAttach: () -> Unit,
    onCommands: () -> Unit,
    quickButtons: List<QuickButton>,
    onQuick: (QuickButton) -> Unit,
    onQuickLongPress: (QuickButton) -> Unit,
    onEditQuick: () -> Unit,
    busy: Boolean,
    onSend: () -> Unit,
    onStop: () -> Unit,
) {
    // Holds no state of its own: every user action reaches the caller through the callbacks.
    Column(Modifier.fillMaxWidth()) {
        // The row of commands and quick buttons.
        HorizontalDivider(color = ZColor.LineSoft)
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The stop chip is shown only while busy and calls the same onStop as the stop icon in
            // the input row.
            if (busy) Surface(
                Modifier.combinedClickable(onClick = onStop), shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.errorContainer,
            ) { Box(Modifier.padding(8.dp)) {
                Icon(Icons.Default.Stop, "stop", Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onErrorContainer)
            } }
            MiniChip("/ команды", onCommands)
            // A tap and a long press are different actions; «+» opens the editor.
            quickButtons.forEach { qb ->
                Surface(
                    Modifier.combinedClickable(onLongClick = ChatTabQuickLongPressAction(onQuickLongPress, qb), onClick = { onQuick(qb) }),
                    shape = RoundedCornerShape(18.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                ) { Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // A blank title falls back to the first 24 characters of the prompt; the single
                    // line is ellipsized if it still does not fit.
                    Text(qb.title.ifBlank { qb.prompt.take(24) }, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, color = MaterialTheme.colorScheme.onSurface)
                } }
            }
            MiniChip("+", onEditQuick)
        }
        // With no attachments the whole row is skipped, so it takes no space.
        if (attachments.isNotEmpty()) {
            // Chips of the attached files: «✕» removes one.
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                attachments.forEach { f ->
                    Surface(shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
                        Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // takeLast keeps the end of the name so the extension stays visible.
                            Text("📎 ${f.name.orEmpty().takeLast(22)}", fontSize = 11.sp,
                                color = MaterialTheme.colorScheme.onSecondaryContainer)
                            // Only the ✕ is clickable; the chip goes once the caller drops it.
                            Text("✕", Modifier.clickable { onRemoveAttachment(f) }, fontSize = 11.sp,
                                color = MaterialTheme.colorScheme.onSecondaryContainer)
                        }
                    }
                }
            }
        }
        // The field with the paper clip on its left and stop/send on its right.
        Row(
            Modifier.fillMaxWidth().padding(start = 4.dp, end = 4.dp, bottom = 6.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            IconButton(onClick = onAttach) { Icon(Icons.Default.AttachFile, "прикрепить файл") }
            // weight(1f) gives the field all the width left between the icons, and it grows from
            // 48 dp up to 150 dp, at most six lines.
            OutlinedTextField(
                value = value, onValueChange = onValueChange,
                modifier = Modifier.weight(1f).heightIn(min = 48.dp, max = 150.dp),
                textStyle = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp),
                placeholder = { Text("Задача или /команда") },
                maxLines = 6,
            )
            if (busy) IconButton(onClick = onStop) {
                Icon(Icons.Default.Stop, "стоп", tint = MaterialTheme.colorScheme.error)
            }
            // Sending needs non-blank text or at least one attachment; it stays enabled while
            // busy, beside stop.
            val ready = value.isNotBlank() || attachments.isNotEmpty()
            IconButton(onClick = onSend, enabled = ready) {
                Icon(Icons.AutoMirrored.Filled.Send, "отправить")
            }
        }
    }
}

@Composable
private fun ThinkingRow() {
    // Drawn as the last list item while the store is busy.
    Row(Modifier.padding(start = 4.dp, top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(12.dp), strokeWidth = 1.5.dp)
        Spacer(Modifier.width(8.dp))
        Text("агент работает…", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}

// ───── Карточка сообщения ────────────────────────────────────────────────────────

@Composable
private fun MessageCard(message: UiMessage, wideScreen: Boolean, onCopy: () -> Unit, onRevert: () -> Unit, onOpenDiff: () -> Unit) {
    // The menu flag lives per card and stays with the message because the list items are keyed by
    // id.
    var menuOpen by remember { mutableStateOf(false) }
    // Only the role "user" is treated as the user: such cards are right-aligned at 92% width, and
    // every other role is left-aligned at full width.
    val isUser = message.role == "user"
    val alignment = if (isUser) Alignment.CenterEnd else Alignment.CenterStart
    val background = if (isUser) ZColor.AccentSoft else ZColor.Surface
    val borderColor = if (isUser) ZColor.Accent.copy(alpha = 0.22f) else ZColor.LineSoft

    Box(Modifier.fillMaxWidth(), contentAlignment = alignment) {
        Column(
            Modifier.fillMaxWidth(if (isUser) 0.92f else 1f)
                .clip(RoundedCornerShape(16.dp))
                .background(background)
                .border(1.dp, borderColor, RoundedCornerShape(16.dp))
                .combinedClickable(onLongClick = { menuOpen = true }, onClick = {})
        ) {
            Column(Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(if (isUser) "Вы" else "OpenCode", color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall)
                    Spacer(Modifier.width(6.dp))
                    // The timestamp is shown only for user messages with a positive created value,
                    // which Date reads as epoch milliseconds and formats as local HH:mm.
                    if (isUser && message.created > 0) {
                        Text(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(message.created)),
                            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    }
                }
                for (part in message.parts) {
                    // Parts are drawn in order by kind, and any kind not listed here draws
                    // nothing.
                    when (part.kind) {
                        "reasoning" -> ReasoningBlock(part)
                        "file" -> Text("файл: ${part.filename}", Modifier.padding(top = 3.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant, fontFamily = FontFamily.Monospace,
                            style = MaterialTheme.typography.labelSmall)
                        "text" -> MarkdownMessage(part.text, Modifier.padding(top = 6.dp))
                        "tool" -> ToolBlock(part)
                        "patch" -> Text("изменено файлов: ${part.files.size} · открыть",
                            Modifier.clickable(onClick = onOpenDiff).padding(top = 3.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant, fontFamily = FontFamily.Monospace,
                            style = MaterialTheme.typography.labelSmall)
                        else -> {}
                    }
                }
                message.error?.let {
                    Text("ошибка: $it", Modifier.padding(top = 4.dp), color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelSmall)
                }
                // The meta line is only for non-user messages with a model or a cost. Model "m"
                // with cost 0.01234 gives "m · $0.0123"; with no model the text starts with the
                // separator.
                if (!isUser && (message.model.isNotEmpty() || message.cost > 0)) {
                    val meta = buildString {
                        if (message.model.isNotEmpty()) append(message.model)
                        if (message.cost > 0) append(" · \$" + "%.4f".format(message.cost))
                    }
                    Text(meta, Modifier.padding(top = 6.dp), color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall)
                }
                // Copy is always offered, while revert appears only on user messages and passes
                // this message's id to store.revert.
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    DropdownMenuItem(text = { Text("Копировать") }, onClick = { menuOpen = false; onCopy() })
                    if (isUser) {
                        DropdownMenuItem(text = { Text("Откатить сюда") }, onClick = { menuOpen = false; onRevert() })
                    }
                }
            }
        }
    }
}

// ───── Блоки: рассуждения и вызовы инструментов ──────────────────────────────────

@Composable
fun ToolBlock(part: UiPart) {
    // Keyed on part.id, so a part with a new id starts collapsed and an updated part with the same
    // id keeps its state.
    var expanded by remember(part.id) { mutableStateOf(false) }
    // Both "running" and "pending" show the spinner.
    val running = part.status == "running" || part.status == "pending"
    Card(Modifier.fillMaxWidth().padding(top = 4.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.7f))) {
        // A tap anywhere on the card opens or closes it; the padding sits inside the click area.
        Column(Modifier.fillMaxWidth().combinedClickable { expanded = !expanded }.padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (running) {
                    CircularProgressIndicator(Modifier.size(12.dp), strokeWidth = 1.5.dp)
                    Spacer(Modifier.width(6.dp))
                }
                // An empty title falls back to the tool name, so a part with title "" still shows a
                // label.
                Text(part.title.ifEmpty { part.tool }, Modifier.weight(1f), fontFamily = FontFamily.Monospace, maxLines = 2,
                    style = MaterialTheme.typography.labelMedium)
                // Status is matched exactly; any other value, including empty, gets onSurfaceVariant.
                val statusColor = when (part.status) {
                    "error" -> MaterialTheme.colorScheme.error
                    "completed" -> MaterialTheme.colorScheme.primary
                    else -> MaterialTheme.colorScheme.onSurfaceVariant
                }
                Text(part.status, color = statusColor, style = MaterialTheme.typography.labelSmall)
                Icon(if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore, null, Modifier.size(16.dp))
            }
            // Input, output and error are composed only while expanded.
            if (expanded) {
                // A blank input or exactly "{}" is hidden, so an empty argument object adds no box.
                if (part.input.isNotBlank() && part.input != "{}") {
                    Text(part.input, Modifier.padding(top = 6.dp).background(ZColor.Accent.copy(alpha = 0.07f)).padding(6.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant, fontFamily = FontFamily.Monospace,
                        style = MaterialTheme.typography.labelSmall)
                }
                // The output can be selected and copied.
                if (part.output.isNotBlank()) {
                    SelectionContainer {
                        Text(part.output, Modifier.padding(top = 6.dp), fontFamily = FontFamily.Monospace,
                            style = MaterialTheme.typography.labelSmall)
                    }
                }
                // Only the first 2000 characters of an error are shown.
                if (part.error.isNotBlank()) {
                    Text(part.error.take(2000), Modifier.padding(top = 6.dp), color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

@Composable
fun ReasoningBlock(part: UiPart) {
    // Collapsed by default and reset when part.id changes; only the header row toggles it.
    var expanded by remember(part.id) { mutableStateOf(false) }
    Column {
        Row(Modifier.combinedClickable(onClick = { expanded = !expanded }), verticalAlignment = Alignment.CenterVertically) {
            Text("размышления", color = MaterialTheme.colorScheme.onSurfaceVariant, fontStyle = FontStyle.Italic,
                style = MaterialTheme.typography.labelSmall)
            Icon(if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore, null, Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        if (expanded) {
            Text(part.text, Modifier.padding(top = 2.dp), color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontStyle = FontStyle.Italic, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/*
 * Builds the chat screen of a remote agent client in Compose: a header with a menu and chips, the
 * message feed, a composer, pickers and dialogs, plus a video surface and a log sheet. ChatTab
 * owns all visibility flags and local input state, reads everything else from OcStore, and passes
 * lambdas down so ChatHeader, Composer and the cards only raise events. Auto-scroll works through
 * the `follow` flag: the list's scroll position sets it, and changes to store.contentVersion or
 * the keyboard re-read it. The bottom of the file holds standalone arithmetic, coroutine and TLS
 * helpers with no link to the UI. Pickers is a base class with socket callbacks, and its companion
 * keeps a shared host activity and result callbacks that takePhoto fills before it launches the
 * camera.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Send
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
import androidx.compose.runtime.snapshotFlow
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
            // The spinner and stop button exist only while store.busy is true, and stop calls
            // store.abort directly instead of going through a callback.
            if (store.busy) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                IconButton(onClick = { store.abort() }) { Icon(Icons.Default.Stop, null) }
            }
            Box {
                IconButton(onClick = { onMenuOpenChange(true) }) { Icon(Icons.Default.MoreVert, null) }
                // Menu visibility belongs to the caller, so every item first reports false through
                // onMenuOpenChange and only then runs its action.
                DropdownMenu(expanded = menuOpen, onDismissRequest = { onMenuOpenChange(false) }) {
                    DropdownMenuItem(text = { Text("Сессии") }, onClick = { onMenuOpenChange(false); onSessions() })
                    DropdownMenuItem(text = { Text("Обновить") }, onClick = { onMenuOpenChange(false); onRefresh() })
                    DropdownMenuItem(text = { Text("Переименовать") }, onClick = { onMenuOpenChange(false); onRename() })
                    DropdownMenuItem(text = { Text("Сжать контекст") }, onClick = { onMenuOpenChange(false); onCompact() })
                    DropdownMenuItem(text = { Text("Скопировать ID") }, onClick = { onMenuOpenChange(false); onCopyId() })
                    DropdownMenuItem(text = { Text("Отменить") }, onClick = { onMenuOpenChange(false); onUndo() })
                    DropdownMenuItem(text = { Text("Повторить") }, onClick = { onMenuOpenChange(false); onRedo() })
                    DropdownMenuItem(text = { Text("Поделиться") }, onClick = { onMenuOpenChange(false); onShare() })
                    DropdownMenuItem(text = { Text("Задачи") }, onClick = { onMenuOpenChange(false); onTodos() })
                    DropdownMenuItem(text = { Text("Изменения") }, onClick = { onMenuOpenChange(false); onDiffs() })
                    DropdownMenuItem(text = { Text("Удалить") }, onClick = { onMenuOpenChange(false); onDelete() })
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
            Text(permission.title, style = MaterialTheme.typography.bodySmall)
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
    var input by rememberSaveable { mutableStateOf("") }
    var attachments by remember { mutableStateOf(emptyList<String>()) }
    // Quick prompts are loaded from QuickPrefs once, on first composition; after that, only the
    // QuickEditSheet callback updates both this state and the stored copy.
    var quick by remember { mutableStateOf(QuickPrefs.load(context)) }
    // True while the feed should stick to the newest item; the scroll listener below, the send
    // paths and the jump button all write it.
    var follow by remember { mutableStateOf(true) }
    var sessionsOpen by remember { mutableStateOf(false) }
    var modelOpen by remember { mutableStateOf(false) }
    var agentOpen by remember { mutableStateOf(false) }
    var commandsOpen by remember { mutableStateOf(false) }
    var filesOpen by remember { mutableStateOf(false) }
    var quickEditOpen by remember { mutableStateOf(false) }
    var diffOpen by remember { mutableStateOf(false) }
    var todoOpen by remember { mutableStateOf(false) }
    var renameOpen by remember { mutableStateOf(false) }
    var deleteOpen by remember { mutableStateOf(false) }
    var menuOpen by remember { mutableStateOf(false) }
    val imeVisible = WindowInsets.isImeVisible

    // Keyed on the toast value, so the same text posted twice in a row shows only once, because
    // the effect restarts only when its key changes.
    LaunchedEffect(store.toast) {
        store.toast?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    }
    // Runs once per entry into composition, so opening the tab always triggers a fresh refresh.
    LaunchedEffect(Unit) { store.refresh() }
    // Автопрокрутка держится, пока лента стоит в самом низу
    LaunchedEffect(listState) {
        // When the list cannot scroll forward it is at the bottom, so follow becomes true;
        // scrolling up by hand makes it false and stops auto-scroll.
        snapshotFlow { listState.canScrollForward }.collect { follow = !it }
    }
    // Each content change jumps to the last index if following. totalItemsCount includes
    // ThinkingRow, so 5 messages plus the busy row give 6 items and a target of index 5; maxOf
    // keeps an empty list at 0.
    LaunchedEffect(store.contentVersion) {
        if (follow) scope.launch { listState.scrollToItem(maxOf(0, listState.layoutInfo.totalItemsCount - 1)) }
    }
    // The keyboard shrinks the viewport and can hide the last item, so the jump is repeated when
    // the IME appears while following.
    LaunchedEffect(imeVisible) {
        if (imeVisible && follow) scope.launch { listState.scrollToItem(maxOf(0, listState.layoutInfo.totalItemsCount - 1)) }
    }

    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        ChatHeader(
            store, menuOpen, { menuOpen = it },
            { sessionsOpen = true }, { modelOpen = true }, { agentOpen = true },
            { renameOpen = true }, { deleteOpen = true },
            { store.refresh() }, { store.compact() },
            {
                // With no current session an empty string is copied, and the toast still appears.
                clipboard.setText(AnnotatedString(store.currentSession?.id ?: ""))
                Toast.makeText(context, "Скопировано", Toast.LENGTH_SHORT).show()
            },
            { store.undo() }, { store.redo() }, { store.share() },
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
                    onNewSession = { store.createSession() }, onRetry = { commandsOpen = true })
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
                        onClick = {
                            follow = true
                            scope.launch { listState.animateScrollToItem(maxOf(0, listState.layoutInfo.totalItemsCount - 1)) }
                        },
                        modifier = Modifier.align(Alignment.BottomEnd).padding(12.dp)
                    ) { Icon(Icons.Default.KeyboardArrowDown, null) }
                }
            }
        }
        // Pending questions and permissions are placed above the composer, and every reply is
        // routed straight to the store by its request or permission id.
        PendingSheet(store.questions, store.permissions,
            { requestId, answers -> store.replyQuestion(requestId, answers) },
            { permissionId, reply -> store.replyPermission(permissionId, reply) },
            { requestId -> store.rejectQuestion(requestId) })
        val error = store.error
        if (error != null) {
            // Dismissing writes null straight into store.error, which removes the banner on the
            // next recomposition.
            ErrorBanner(error) { store.error = null }
        }
        Composer(
            input,
            { value ->
                input = value
                // Only a draft that is exactly "/" opens the commands sheet; "/x" or " /" do not.
                if (value == "/") commandsOpen = true
            },
            attachments,
            { attachments = it },
            { filesOpen = true },
            { commandsOpen = true },
            quick,
            { prompt ->
                follow = true
                // A quick prompt is sent on its own with no attachments, and the typed draft and
                // the attached files stay untouched.
                store.send(prompt, emptyList())
            },
            { input = it },
            { quickEditOpen = true },
            store.busy,
            {
                follow = true
                // The current draft and attachments are passed to store.send, then both are
                // cleared straight away.
                store.send(input, attachments)
                input = ""
                attachments = emptyList()
            },
            { store.abort() }
        )
    }

    // Sheets and dialogs are drawn outside the main Column as overlays, and each one closes by
    // resetting its own flag.
    if (sessionsOpen) {
        SessionsSheet(store) { sessionsOpen = false }
    }
    if (modelOpen) {
        ModelSheet(store.models, store.selectedModel, { model ->
            store.selectModel(model)
            // The sheet is closed only after the store has been given the new model.
            modelOpen = false
        }, { modelOpen = false })
    }
    if (agentOpen) {
        AgentSheet(store.agents, store.selectedAgent, { agent ->
            store.selectAgent(agent)
            agentOpen = false
        }, { agentOpen = false })
    }
    if (commandsOpen) {
        // Choosing a command closes the sheet and turns follow on before the command runs, so its
        // output scrolls into view.
        CommandsSheet(store.commands, { command ->
            commandsOpen = false
            follow = true
            store.runCommand(command)
        }, { commandsOpen = false })
    }
    if (filesOpen) {
        FilesSheet(store, { file ->
            attachments = attachments + file
            filesOpen = false
        }, { filesOpen = false })
    }
    if (quickEditOpen) {
        QuickEditSheet(quick, { list ->
            quick = list
            // The edited list is persisted at once, so it is what QuickPrefs.load returns on the
            // next first composition.
            QuickPrefs.save(context, list)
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
        RenameDialog(store.currentSession?.title ?: "", { title ->
            store.renameSession(title)
            renameOpen = false
        }, { renameOpen = false })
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
    text: String,
    onTextChange: (String) -> Unit,
    attachments: List<String>,
    onAttachmentsChange: (List<String>) -> Unit,
    onAttach: () -> Unit,
    onCommands: () -> Unit,
    quick: List<String>,
    onQuickSend: (String) -> Unit,
    onQuickInsert: (String) -> Unit,
    onQuickEdit: () -> Unit,
    busy: Boolean,
    onSend: () -> Unit,
    onAbort: () -> Unit,
) {
    // Holds no state of its own: text, attachments, quick prompts and the busy flag all come from
    // the caller, and every change goes back through the callbacks.
    Surface(color = ZColor.Deep, tonalElevation = 0.dp) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp)) {
            if (attachments.isNotEmpty()) {
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each attachment chip removes itself on tap; minus drops only the first equal
                    // entry, so duplicates disappear one per tap.
                    for (file in attachments) MiniChip(file) { onAttachmentsChange(attachments - file) }
                }
            }
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // Each saved prompt is drawn as a chip; with an empty list only the edit button
                // remains in this row.
                for (prompt in quick) {
                    // Тап отправляет заготовку, долгое нажатие вставляет её в поле
                    Surface(Modifier.combinedClickable(onLongClick = { onQuickInsert(prompt) }, onClick = { onQuickSend(prompt) }),
                        shape = RoundedCornerShape(50), color = MaterialTheme.colorScheme.secondaryContainer) {
                        Text(prompt, Modifier.padding(horizontal = 10.dp, vertical = 5.dp), maxLines = 1,
                            style = MaterialTheme.typography.labelSmall)
                    }
                }
                IconButton(onClick = onQuickEdit) { Icon(Icons.Default.Edit, null) }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onAttach) { Icon(Icons.Default.AttachFile, null) }
                IconButton(onClick = onCommands) { Text("/") }
                // The field grows to five lines and scrolls inside after that, and weight(1f)
                // gives it all width left beside the buttons.
                OutlinedTextField(value = text, onValueChange = onTextChange, modifier = Modifier.weight(1f), maxLines = 5)
                // While busy, the send button is replaced by stop, so this row cannot start a new
                // send until the agent finishes.
                if (busy) {
                    IconButton(onClick = onAbort) { Icon(Icons.Default.Stop, null) }
                } else {
                    IconButton(onClick = onSend) { Icon(Icons.Default.Send, null) }
                }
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
    // Both "running" and "pending" show the spinner; any other status shows only the status text.
    val running = part.status == "running" || part.status == "pending"
    Card(Modifier.fillMaxWidth().padding(top = 4.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.7f))) {
        // The whole card body toggles the full tool text, which stays hidden while collapsed.
        Column(Modifier.clickable { expanded = !expanded }.padding(horizontal = 10.dp, vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (running) {
                    CircularProgressIndicator(Modifier.size(12.dp), strokeWidth = 1.5.dp)
                    Spacer(Modifier.width(6.dp))
                }
                Text(part.status, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.labelSmall)
            }
            if (expanded) {
                Text(part.text, Modifier.padding(top = 4.dp), fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.labelSmall)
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

// ───── Видео ─────────────────────────────────────────────────────────────────────

@Composable
fun VideoSurface(decoder: H264Decoder, modifier: Modifier) {
    // Remembered per decoder, so the same callback object is registered once with the holder and
    // gives the surface to this decoder.
    val callback = remember(decoder) {
        object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // The decoder gets a drawable surface only once the SurfaceView has created one.
                decoder.setSurface(holder.surface)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // The surface is detached before it is destroyed, so the decoder is not left
                // holding a dead surface.
                decoder.setSurface(null)
            }
        }
    }
    // The factory runs once per view; the empty update means later recompositions leave the view
    // and its holder callback as they are.
    AndroidView(factory = { ctx -> SurfaceView(ctx).apply { holder.addCallback(callback) } }, modifier = modifier, update = {})
    // When this leaves composition, or the decoder key changes, the decoder it was keyed on is
    // released.
    DisposableEffect(decoder) {
        onDispose { decoder.release() }
    }
}

// ───── Журнал приложения ─────────────────────────────────────────────────────────

@Composable
fun LogSheet(onClose: () -> Unit) {
    // skipPartiallyExpanded opens the sheet straight to full height, with no half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    // The shared log list is read directly: copy and clear act on the same entries that the list
    // below shows.
    val entries = ZLog.entries
    ModalBottomSheet(onDismissRequest = onClose, sheetState = sheetState, containerColor = ZColor.Surface) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Журнал", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                LogAction(Icons.Default.ContentCopy) {
                    // Each entry becomes one "tag: message" line, and entries are joined with
                    // newlines.
                    clipboard.setText(AnnotatedString(entries.joinToString("\n") { "${it.tag}: ${it.message}" }))
                    Toast.makeText(context, "Скопировано", Toast.LENGTH_SHORT).show()
                }
                LogAction(Icons.Default.Delete) { entries.clear() }
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Items have no keys, so rows are matched by position when the list changes.
                items(entries) { LogRow(it) }
            }
        }
    }
}

@Composable
private fun LogRow(entry: LogEntry) {
    // The when is used as a value with no else, so it must cover every ZLog.Level; a new level
    // will not compile until it gets a colour here.
    val c = when (entry.level) {
        ZLog.Level.ERROR -> ZColor.Danger
        ZLog.Level.WARN -> ZColor.Warning
        ZLog.Level.DEBUG -> ZColor.Muted
    }
    // entry.time is read as epoch milliseconds and shown as local HH:mm:ss.
    val time = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(entry.time))
    Column(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(ZColor.Deep.copy(alpha = 0.55f))
            .border(1.dp, ZColor.LineSoft, RoundedCornerShape(10.dp))
            .padding(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(6.dp).background(c, CircleShape))
            Spacer(Modifier.width(6.dp))
            Text(entry.tag, color = c, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.weight(1f))
            Text(time, color = ZColor.Faint, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.labelSmall)
        }
        // Inside horizontalScroll the text is measured with unbounded width, so long lines scroll
        // sideways instead of wrapping.
        Text(entry.message, Modifier.padding(top = 5.dp).horizontalScroll(rememberScrollState()), color = ZColor.TextSoft,
            fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp))
    }
}

@Composable
private fun LogAction(icon: ImageVector, onClick: () -> Unit) {
    // The 36dp circular box is the tap target, and clipping before clickable keeps the ripple
    // round.
    Box(Modifier.padding(start = 4.dp).size(36.dp).clip(CircleShape).clickable(onClick = onClick),
        contentAlignment = Alignment.Center) {
        Icon(icon, null, Modifier.size(18.dp), tint = ZColor.Muted)
    }
}

// ───── Вспомогательные вычисления ────────────────────────────────────────────────

fun computeScrollExtent(state: RecyclerView.State, orientationHelper: BasePlayer, firstChild: View?, lastChild: View?, layoutManager: RecyclerView.LayoutManager, reverseLayout: Boolean): Int {
    // No laid-out children, no items, or a missing first or last view all give 0 before any
    // measurement.
    if (layoutManager.childCount == 0 || state.itemCount == 0 || firstChild == null || lastChild == null) return 0
    if (!reverseLayout) {
        firstChild.layoutParams as RecyclerView.LayoutParams
        throw NullPointerException()
    }
    // The extent is the decorated span from the first child's start to the last child's end,
    // capped at the total space: start 10, end 910 and total 800 give 800.
    val extent = orientationHelper.getDecoratedEnd(lastChild) - orientationHelper.getDecoratedStart(firstChild)
    return java.lang.Math.min(orientationHelper.getTotalSpace(), extent)
}

fun computeScrollRange(state: RecyclerView.State, orientationHelper: BasePlayer, firstChild: View?, lastChild: View?, layoutManager: RecyclerView.LayoutManager, reverseLayout: Boolean): Int {
    // Same guard as computeScrollExtent: an empty adapter or missing boundary children give a
    // range of 0.
    if (layoutManager.childCount == 0 || state.itemCount == 0 || firstChild == null || lastChild == null) return 0
    if (reverseLayout) {
        orientationHelper.getDecoratedEnd(lastChild)
        orientationHelper.getDecoratedStart(firstChild)
        firstChild.layoutParams as RecyclerView.LayoutParams
        throw NullPointerException()
    }
    // Outside reverse layout the range is just the number of items in state.
    return state.itemCount
}

fun copyOfRangeToIndexCheck(toIndex: Int, size: Int) {
    // toIndex is an exclusive end, so it may equal size: size 5 accepts 5 and rejects 6.
    if (toIndex > size) throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
}

/** Создаёт корутину из [block] без перехвата диспетчером. */
fun <R, T> createCoroutineUnintercepted(receiver: R, completion: Continuation<T>, block: suspend R.() -> T): Continuation<Unit> =
    block.createCoroutineUnintercepted(receiver, completion)

/** Оборачивает продолжение диспетчером из его контекста. */
fun <T> intercepted(continuation: Continuation<T>): Continuation<T> = continuation.intercepted()

/**
 * Starts block on the current thread with no dispatcher. The result is either block's value or the
 * coroutine-suspended marker, in which case completion is resumed later.
 */
fun <R, T> wrapWithContinuationImpl(receiver: R, completion: Continuation<T>, block: suspend R.() -> T): Any? =
    block.startCoroutineUninterceptedOrReturn(receiver, completion)

fun divide(a: Long, b: Long, mode: RoundingMode): Long {
    // Kotlin division truncates toward zero, so rem carries the sign of a; b equal to 0 throws
    // ArithmeticException here.
    var div = a / b
    val rem = a - b * div
    if (rem == 0L) return div
    // Equals 1 when a and b have the same sign and -1 otherwise: the shift gives 0 or -1, and
    // or-ing with 1 gives 1 or -1.
    val signum = 1 or (((a xor b) shr 63).toInt())
    when (mode) {
        // An exact quotient has already returned, so reaching this branch always throws.
        RoundingMode.UNNECESSARY -> if (rem != 0L) throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
        RoundingMode.DOWN -> {}
        // Example: a = -7 and b = 2 give div = -3, rem = -1 and signum = -1, so UP and FLOOR yield
        // -4 while CEILING and DOWN keep -3.
        RoundingMode.UP -> div += signum
        RoundingMode.CEILING -> if (signum > 0) div += signum
        RoundingMode.FLOOR -> if (signum < 0) div += signum
        RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN -> {
            val absRem = abs(rem)
            // This is 2|rem| - |b| written without doubling rem, so it cannot overflow; zero means
            // an exact half.
            val cmpRemToHalfDivisor = absRem - (abs(b) - absRem)
            if (cmpRemToHalfDivisor == 0L) {
                // On a tie, HALF_UP always rounds away from zero and HALF_EVEN only from an odd
                // quotient: 7/2 gives 4 under both, 5/2 gives 2 under HALF_EVEN, and HALF_DOWN
                // keeps 3 and 2.
                if (mode == RoundingMode.HALF_UP || (mode == RoundingMode.HALF_EVEN && div and 1L != 0L)) div += signum
            } else if (cmpRemToHalfDivisor > 0) {
                div += signum
            }
        }
        else -> throw AssertionError()
    }
    return div
}

/** Двоичный НОД для неотрицательных чисел. */
fun gcd(a: Long, b: Long): Long {
    // Negative inputs are rejected up front; the algorithm below works only on nonnegative values.
    require(a >= 0) { "a must be nonnegative: $a" }
    require(b >= 0) { "b must be nonnegative: $b" }
    // gcd(0, b) is b and gcd(a, 0) is a, which also makes gcd(0, 0) equal 0.
    if (a == 0L) return b
    if (b == 0L) return a
    // Trailing zero bits are stripped from both values, and the shared power of two, min(za, zb),
    // is put back by the final shift.
    val za = java.lang.Long.numberOfTrailingZeros(a)
    var za2 = a shr za
    val zb = java.lang.Long.numberOfTrailingZeros(b)
    var zb2 = b shr zb
    while (za2 != zb2) {
        val diff = za2 - zb2
        // Without a branch, minDiff is diff when diff is negative and 0 otherwise, so absDiff is
        // |diff| and zb2 becomes the smaller value.
        val minDiff = (diff shr 63) and diff
        val absDiff = diff - minDiff - minDiff
        zb2 += minDiff
        // Example gcd(12, 18): the odd parts are 3 and 9; diff -6 makes zb2 = 3 and za2 = 6 >> 1 =
        // 3, the loop ends, and 3 << min(2, 1) = 6.
        za2 = absDiff shr java.lang.Long.numberOfTrailingZeros(absDiff)
    }
    return za2 shl minOf(za, zb)
}

/** Умножение с насыщением до Long.MAX_VALUE / Long.MIN_VALUE при переполнении. */
fun saturatedMultiply(a: Long, b: Long): Long {
    // Counting leading zeros of a value and of its complement measures its significant bits for
    // either sign; more than 65 in total guarantees the product fits. For example, 3 and 5 give 62
    // + 0 + 61 + 0 = 123, and the result is 15.
    val leadingZeros = java.lang.Long.numberOfLeadingZeros(a) + java.lang.Long.numberOfLeadingZeros(a.inv()) +
        java.lang.Long.numberOfLeadingZeros(b) + java.lang.Long.numberOfLeadingZeros(b.inv())
    if (leadingZeros > 65) return a * b
    // The saturation bound is MAX_VALUE when the signs agree; when they differ, adding 1 wraps it
    // to MIN_VALUE.
    val limit = Long.MAX_VALUE + ((a xor b) ushr 63)
    // Fewer than 64 leading zeros always overflows. So does a negative a times MIN_VALUE: -1 times
    // MIN_VALUE returns MAX_VALUE here.
    if ((leadingZeros < 64) or ((b == Long.MIN_VALUE) and (a < 0))) return limit
    val result = a * b
    // In the borderline band the product is checked by dividing back; a mismatch means it wrapped,
    // so the bound is returned.
    if (a != 0L && result / a != b) return limit
    return result
}

@Throws(IOException::class)
fun get(session: SSLSession): Handshake {
    // A null suite is an illegal state, while the null-cipher names mean no real cipher was
    // negotiated and are reported as IOException.
    val suite = session.cipherSuite ?: throw IllegalStateException("cipherSuite == null")
    if (suite == "TLS_NULL_WITH_NULL_NULL" || suite == "SSL_NULL_WITH_NULL_NULL") throw IOException("cipherSuite == $suite")
    val cipher = CipherSuite.forJavaName(suite)
    val protocol = session.protocol ?: throw IllegalStateException("tlsVersion == null")
    // Likewise, the protocol "NONE" is rejected as an IOException before it is parsed as a TLS
    // version.
    if ("NONE" == protocol) throw IOException("tlsVersion == NONE")
    val tlsVersion = TlsVersion.forJavaName(protocol)
    // An unverified peer yields an empty certificate list instead of an exception, and a null
    // array is treated the same way.
    val peerCertificates: List<Certificate> = try {
        session.peerCertificates?.let { immutableListOf(*it) } ?: emptyList()
    } catch (e: SSLPeerUnverifiedException) {
        emptyList()
    }
    val localCertificates: List<Certificate> = session.localCertificates?.let { immutableListOf(*it) } ?: emptyList()
    // Both certificate arrays are copied into immutable lists before the Handshake is built.
    return Handshake.get(tlsVersion, cipher, peerCertificates, localCertificates)
}

/**
 * Sums the widths and then, for each position except the last and each smaller width s from 1
 * below values[l], adds the combinations left for the remaining width and areas, less the
 * corrections for levels and mindBonus.
 */
fun getRSSvalue(values: IntArray, levels: Int, mindBonus: Boolean): Int {
    var totalWidth = 0
    for (value in values) totalWidth += value
    val numAreas = values.size
    var rssValue = 0
    var prevFlag = 0
    // Example: values [2, 1] with levels 5 and no bonus give one step with rest = 2 and combins(1,
    // 0) = 1, so the result is 1.
    for (l in 0 until numAreas - 1) {
        val flag = 1 shl l
        // Bit l is set on entering a position and cleared after each inner step; a position of
        // width 1 runs no step and leaves its bit set, which blocks the mindBonus correction for
        // later positions.
        prevFlag = prevFlag or flag
        var s = 1
        while (s < values[l]) {
            val rest = totalWidth - s
            val areasLeft = numAreas - l
            var result = combins(rest - 1, areasLeft - 2)
            if (mindBonus && prevFlag == 0 && rest - (areasLeft - 1) >= areasLeft - 1) {
                result -= combins(rest - areasLeft, areasLeft - 2)
            }
            if (areasLeft - 1 > 1) {
                var subsum = 0
                var k = rest - (areasLeft - 2)
                // The loop removes combinations in which some area would exceed levels, and each
                // one is weighted by the number of positions after l.
                while (k > levels) {
                    subsum += combins(rest - k - 1, areasLeft - 3)
                    k--
                }
                result -= (numAreas - 1 - l) * subsum
            } else if (rest > levels) {
                result--
            }
            rssValue += result
            s++
            prevFlag = prevFlag and flag.inv()
        }
        // For widths of 1 or more, s ends equal to values[l], so totalWidth shrinks to the width
        // left for the positions that follow.
        totalWidth -= s
    }
    return rssValue
}

/**
 * Computes n choose r. The loop multiplies the larger factors down from n and divides by the next
 * small divisor at each step.
 */
fun combins(n: Int, r: Int): Int {
    val minDenominator: Int
    val maxDenominator: Int
    // The larger of r and n - r cancels against the top of n!, so the loop needs only the smaller
    // count of factors.
    if (n - r > r) {
        minDenominator = r
        maxDenominator = n - r
    } else {
        minDenominator = n - r
        maxDenominator = r
    }
    var value = 1
    var divisor = 1
    var i = n
    while (i > maxDenominator) {
        value *= i
        if (divisor <= minDenominator) {
            // The division is always exact: after j steps the value is a product of j consecutive
            // integers divided by j!. For combins(5, 2), 5 / 1 = 5 and then 20 / 2 = 10.
            value /= divisor
            divisor++
        }
        i--
    }
    // Divides out any divisors that remain when there were fewer factors than minDenominator;
    // combins(n, 0) returns 1 without entering either loop.
    while (divisor <= minDenominator) {
        value /= divisor
        divisor++
    }
    return value
}

/**
 * Subclasses receive open, text, failure and close events from a socket; binary frames have an
 * empty default, so overriding them is optional.
 */
abstract class Pickers {
    abstract fun onOpen(webSocket: WebSocket, response: Response)

    abstract fun onMessage(text: String, webSocket: RealWebSocket)

    open fun onMessage(webSocket: RealWebSocket, bytes: ByteString) {
    }

    abstract fun onFailure(webSocket: WebSocket, t: Throwable)

    abstract fun onClosed(webSocket: WebSocket, code: Int, reason: String)

    companion object {
        // host is volatile, so a new activity written from one thread is seen by the others; the
        // callback fields below are plain statics.
        @Volatile
        @JvmField
        var host: MainActivity? = null
        @JvmField
        var pending: ((Boolean) -> Unit)? = null
        @JvmField
        var scanResult: ((String?) -> Unit)? = null
        @JvmField
        var captureResult: ((Boolean, Uri?) -> Unit)? = null
        @JvmField
        var documentResult: ((Uri?) -> Unit)? = null

        /** Открывает камеру, фото пишется в [uri]. */
        @JvmStatic
        fun takePhoto(uri: Uri) {
            // With no host registered the call returns at once, and neither pending nor
            // captureResult is touched.
            val h = host ?: return
            // pending reads captureResult when it runs, not when it is stored, so replacing
            // captureResult before the result arrives changes who is told.
            pending = { ok -> captureResult?.invoke(ok, uri) }
            try {
                val i = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                    // EXTRA_OUTPUT tells the camera app where to write, and the write-grant flag
                    // lets it write to that content Uri.
                    putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                }
                // The result comes back to the host activity under this request code, and pending
                // must be set before the launch.
                h.startActivityForResult(i, 1002)
            } catch (t: Throwable) {
                // If the launch throws, for example when no camera app is installed, pending is
                // cleared and captureResult hears false with a null Uri straight away.
                pending = null
                ZLog.error("files", "Камера недоступна", t)
                captureResult?.invoke(false, null)
            }
        }
    }
}

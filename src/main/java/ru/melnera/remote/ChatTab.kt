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
                IconButton(onClick = { onMenuOpenChange(true) }) { Icon(Icons.Default.MoreVert, "Действия с сессией") }
                // Menu visibility belongs to the caller, so every item first reports false through
                // onMenuOpenChange and only then runs its action.
                DropdownMenu(expanded = menuOpen, onDismissRequest = { onMenuOpenChange(false) }) {
                    DropdownMenuItem(text = { Text("Сессии") }, onClick = { onMenuOpenChange(false); onSessions() })
                    DropdownMenuItem(text = { Text("Обновить") }, onClick = { onMenuOpenChange(false); onRefresh() })
                    DropdownMenuItem(text = { Text("Новая сессия") }, onClick = { onMenuOpenChange(false); store.createSession() })
                    DropdownMenuItem(text = { Text("Переименовать") }, onClick = { onMenuOpenChange(false); onRename() })
                    DropdownMenuItem(text = { Text("Разветвить") }, onClick = { onMenuOpenChange(false); store.fork() })
                    DropdownMenuItem(text = { Text("Создать AGENTS.md") }, onClick = { onMenuOpenChange(false); store.initAgents() })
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
    var input by rememberSaveable { mutableStateOf("") }
    var attachments by remember { mutableStateOf(emptyList<String>()) }
    // Quick prompts are loaded from QuickPrefs once, on first composition; after that, only the
    // QuickEditSheet callback updates both this state and the stored copy.
    var quick by remember { mutableStateOf(QuickPrefs.load(context)) }
    // True while the feed should stick to the newest item; the scroll listener below, the send
    // paths and the jump button all write it.
    val followState = remember { mutableStateOf(true) }
    var follow by followState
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
            { store.refresh() }, { store.compact() },
            {
                // With no current session an empty string is copied, and the toast still appears.
                clipboard.setText(AnnotatedString(store.currentSession?.id ?: ""))
                Toast.makeText(context, "Скопировано", Toast.LENGTH_SHORT).show()
            },
            { store.undo() }, { store.redo() }, ChatTab6Action(store, clipboard, context, 0),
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
        PendingSheet(store.questions, store.permissions, ChatTabCallbacks(store, 0), ChatTabCallbacks(store, 1),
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
        CommandsSheet(store.commands, { command, arguments ->
            commandsOpen = false
            follow = true
            store.runCommand(command.name, arguments)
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
    quick: List<QuickButton>,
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
                for (button in quick) {
                    // Тап отправляет заготовку, долгое нажатие вставляет её в поле
                    Surface(Modifier.combinedClickable(onLongClick = { onQuickInsert(button.prompt) }, onClick = { onQuickSend(button.prompt) }),
                        shape = RoundedCornerShape(50), color = MaterialTheme.colorScheme.secondaryContainer) {
                        Text(button.title, Modifier.padding(horizontal = 10.dp, vertical = 5.dp), maxLines = 1,
                            style = MaterialTheme.typography.labelSmall)
                    }
                }
                IconButton(onClick = onQuickEdit) { Icon(Icons.Default.Edit, "Изменить быстрые кнопки") }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onAttach) { Icon(Icons.Default.AttachFile, "Прикрепить файл") }
                IconButton(onClick = onCommands) { Text("/") }
                // The field grows to five lines and scrolls inside after that, and weight(1f)
                // gives it all width left beside the buttons.
                OutlinedTextField(value = text, onValueChange = onTextChange, modifier = Modifier.weight(1f), maxLines = 5,
                    placeholder = { Text("Задача или /команда") })
                // While busy, the send button is replaced by stop, so this row cannot start a new
                // send until the agent finishes.
                if (busy) {
                    IconButton(onClick = onAbort) { Icon(Icons.Default.Stop, "Остановить") }
                } else {
                    IconButton(onClick = onSend) { Icon(Icons.Default.Send, "Отправить") }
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

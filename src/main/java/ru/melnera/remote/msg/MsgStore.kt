package ru.melnera.remote.msg

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import ru.melnera.remote.msg.loadAdmin as loadAdminFull

/**
 * Состояние мессенджера: сессия, диалоги, сообщения и данные администратора.
 *
 * Владеет живым сокетом: подключается при старте, если есть токен, а на 401
 * и при блокировке очищает сессию. Экраны лишь читают это состояние и
 * отправляют команды вниз.
 */
class MsgStore(context: Context) {
    val api = MsgApi(context.applicationContext)
    val media = MsgMedia(api, context.cacheDir)
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val main = Handler(Looper.getMainLooper())

    internal var socket: MsgSocket? = null

    // ── Сессия ──
    var token by mutableStateOf(api.getToken())
    var me by mutableStateOf<MsgUser?>(null)
    var busy by mutableStateOf(false)
    var connected by mutableStateOf(false)
    /** Идёт ли загрузка файла. */
    var uploading by mutableStateOf(false)
    /** The error, as the admin screen reads it. */
    val adminError = mutableStateOf<String?>(null)
    var error by adminError
    var typingIn by mutableStateOf<Long?>(null)
    var myCode by mutableStateOf<String?>(null)

    // ── Диалоги и сообщения ──
    /** Список в порядке последней активности. */
    val dialogs = mutableStateListOf<MsgDialog>()
    /** Сообщения по диалогам в хронологическом порядке. */
    val messagesByDialog = mutableStateMapOf<Long, SnapshotStateList<MsgMessage>>()
    var overview by mutableStateOf<MsgOverview?>(null)

    // ── Данные администратора ──
    val adminDialogs = mutableStateListOf<MsgAdminDialog>()
    val invites = mutableStateListOf<MsgInvite>()
    val users = mutableStateListOf<MsgUser>()
    val adminUsers get() = users
    val history = mutableStateListOf<MsgMessage>()

    /** Какой диалог открыт — от него зависят прочитанность и подсчёт непрочитанных. */
    var activeDialog by mutableStateOf<Long?>(null)
    private var typingJob: Job? = null

    init {
        // The callback is posted to the main looper so that signOut always changes Compose state
        // on the main thread, whatever thread reports the 401.
        api.onUnauthorized = { main.post { signOut("сессия истекла") } }
        restoreDialogs()
        if (token != null) start()
    }

    /** Снимок списка диалогов с прошлого запуска, пока сервер не ответил. */
    private fun restoreDialogs() {
        val raw = api.prefs.getString("dialogs", null) ?: return
        runCatching {
            val arr = JSONArray(raw)
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                dialogs.add(MsgDialog(
                    id = o.optLong("id"), epoch = o.optInt("epoch", 1),
                    peer = o.optJSONObject("peer")?.let { p -> MsgUser(
                        id = p.optInt("id"), login = p.optString("login"),
                        name = p.optString("name"), role = p.optString("role", "user"),
                        blocked = p.optBoolean("blocked", false),
                    ) }, unread = o.optInt("unread"), last = null))
            }
        }
    }

    // ── Вход и жизненный цикл ──

    /** Поднимает сокет заново и подтягивает свежие данные. */
    fun start() {
        // The previous socket is stopped first, so two sockets never both feed handle.
        socket?.stop()
        val created = MsgSocket(api,
            { text -> main.post { handle(JSONObject(text)) } },
            { state ->
                main.post {
                    // A true state after every connect or reconnect triggers a full resync through
                    // /api/updates.
                    connected = state
                    // После (пере)подключения перечитываем список диалогов.
                    if (state) refresh()
                }
            }
        )
        created.stopped = false
        created.attempt = 0
        created.open()
        socket = created
        refresh()
        loadMyCode()
    }

    /** Stops the live socket, as the messenger screen leaves. */
    fun stop() = MsgStoreDisposer(this, 1).dispose()

    fun login(login: String, password: String) {
        busy = true
        scope.launch { loginJob(login, password) }
    }

    fun addContact(code: String, onDone: () -> Unit) {
        busy = true
        scope.launch { AddContactWork(this@MsgStore, onDone, code).run() }
    }

    fun blockUser(id: Int, blocked: Boolean) { scope.launch { BlockUserWork(this@MsgStore, id, blocked).run() } }

    fun wipeDialog(dialogId: Long) { scope.launch { wipeDialogBody(dialogId) } }

    fun createInvite(ttlHours: Int, note: String, ownerId: Int?, onCreated: (String) -> Unit) {
        scope.launch { CreateInviteWork(this@MsgStore, onCreated, ttlHours, note, ownerId).run() }
    }

    fun notifyTyping(dialogId: Long) { scope.launch { notifyTypingJob(dialogId) } }

    // ── Загрузка ──

    /** Перечитать сессию, диалоги и накопленные события. */
    fun refresh() {
        if (token == null) return
        scope.launch { refreshJob() }
    }

    /** Подтягивает диалоги и приглашения для администратора. */
    fun loadAdmin() {
        // The fuller loader: overview, dialogs, invites and users.
        scope.launch { loadAdminFull() }
    }

    fun loadMyCode() {
        if (token == null) return
        scope.launch { loadMyCodeJob() }
    }

    /**
     * Применяет ответ синхронизации: пользователь, диалоги и накопленные события.
     * Диалоги, которых больше нет на сервере, забываются вместе с сообщениями.
     */
    internal fun applySync(root: JSONObject) {
        root.optJSONObject("user")?.let { u ->
            me = MsgUser(
                id = u.optInt("id"), login = u.optString("login"),
                name = u.optString("name"), role = u.optString("role", "user"),
                blocked = u.optBoolean("blocked", false),
            )
        }
        val arr = root.optJSONArray("dialogs")
        val fresh = ArrayList<MsgDialog>()
        if (arr != null) {
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                fresh.add(MsgDialog(
                    id = o.optLong("id"), epoch = o.optInt("epoch", 1),
                    peer = o.optJSONObject("peer")?.let { p -> MsgUser(
                        id = p.optInt("id"), login = p.optString("login"),
                        name = p.optString("name"), role = p.optString("role", "user"),
                        blocked = p.optBoolean("blocked", false),
                    ) }, unread = o.optInt("unread"),
                    last = readMessage(o.optJSONObject("last_message"))))
            }
        }
        val ids = fresh.map { it.id }.toHashSet()
        // Removed ids are collected before the list is replaced. Each forget call clears the whole
        // media cache in memory and on disk, not only that dialog's files.
        dialogs.filter { it.id !in ids }.map { it.id }.forEach { forget(it) }
        dialogs.clear()
        dialogs.addAll(fresh)
        // This stores the raw server array, so restoreDialogs reads the same shape but drops
        // last_message. When arr is null, putString(null) removes the key, so no stale snapshot is
        // kept.
        api.prefs.edit().putString("dialogs", arr?.toString()).apply()
        // Queued events are applied only after the fresh list is in place. Otherwise touch would
        // miss the dialog and start another refresh.
        root.optJSONArray("events")?.let { events ->
            for (i in 0 until events.length()) {
                events.optJSONObject(i)?.let { handle(it) }
            }
        }
    }

    // ── Обработка событий сокета ──

    fun handle(event: JSONObject) {
        when (event.optString("type")) {
            "message" -> {
                val dialogId = event.optLong("dialog_id")
                val msg = readMessage(event.optJSONObject("message")) ?: return
                append(dialogId, msg); touch(dialogId, msg)
                // Сообщение в открытый диалог сразу помечается прочитанным,
                // если оно не от нас.
                if (activeDialog == dialogId && !(me != null && msg.senderId == me!!.id)) markRead(dialogId)
            }
            "typing" -> {
                // Своё же печатание не показываем.
                if (me != null && event.optInt("by") == me!!.id) return
                val dialogId = event.optLong("dialog_id")
                typingIn = dialogId
                typingJob?.cancel()
                // A new typing event cancels the previous timer, so only one timer runs. The
                // indicator clears 3.5 s after the latest event, and only if it still points at this
                // dialog.
                typingJob = scope.launch { TypingClearWork(this@MsgStore, dialogId).run() }
            }
            "read" -> {
                val dialogId = event.optLong("dialog_id")
                // A read event from ourselves, such as one made on another device, never marks our
                // own messages as read.
                if (me != null && event.optInt("by") == me!!.id) return
                val at = event.optLong("at")
                // Only our outgoing messages with no readAt are stamped, so earlier read times are
                // kept.
                val me = me ?: return
                // Собеседник прочитал — отмечаем наши ещё не прочитанные исходящие.
                val list = messagesByDialog[dialogId] ?: return
                for (i in list.indices) {
                    if (list[i].senderId == me.id && list[i].readAt == null) {
                        list[i] = list[i].copy(readAt = at)
                    }
                }
            }
            "wipe" -> {
                val dialogId = event.optLong("dialog_id")
                forget(dialogId)
                dialogs.removeAll { it.id == dialogId }
                adminDialogs.removeAll { it.id == dialogId }
            }
            "blocked" -> signOut("доступ закрыт")
        }
    }

    // ── Список диалогов ──

    /** Обновляет последнее сообщение и счётчик непрочитанных диалога. */
    fun touch(dialogId: Long, msg: MsgMessage) {
        val i = dialogs.indexOfFirst { it.id == dialogId }
        // The message is already stored by append at this point. Only the list entry is missing,
        // so a full resync is requested.
        if (i < 0) { refresh(); return }  // диалога нет в списке — перечитываем всё

        val d = dialogs[i]
        val fromMe = me != null && msg.senderId == me!!.id
        val inView = !fromMe && activeDialog == dialogId
        val bump = if (fromMe || inView) 0 else 1
        dialogs[i] = d.copy(last = msg, unread = d.unread + bump)
        // Example: a peer message outside the open dialog raises unread from 2 to 3; own or
        // already-viewed messages only update last. Either way the dialog moves to the top.
        dialogs.add(0, dialogs.removeAt(i))
    }

    /** Добавляет сообщение без дублей и держит список отсортированным. */
    fun append(dialogId: Long, message: MsgMessage) {
        val list = messagesByDialog.getOrPut(dialogId) { mutableStateListOf() }
        // A message that arrives both live over the socket and in a sync's events list is kept
        // once, matched by id.
        if (list.any { it.id == message.id }) return
        list.add(message)
        // sortBy is stable, so messages with equal createdAt keep their arrival order.
        if (list.size > 1) list.sortBy { it.createdAt }
    }

    /**
     * Убирает сообщения диалога из памяти и чистит кеш медиа —
     * и в памяти, и на диске.
     */
    fun forget(dialogId: Long) {
        messagesByDialog.remove(dialogId)
        if (activeDialog == dialogId) activeDialog = null
        media.bitmaps.evictAll()
        media.dir.listFiles()?.forEach { it.delete() }
    }

    fun markRead(dialogId: Long) {
        scope.launch { markReadJob(dialogId) }
        // The local counter resets at once. The request's failure is swallowed and does not
        // restore it.
        val i = dialogs.indexOfFirst { it.id == dialogId }
        if (i < 0) return
        dialogs[i] = dialogs[i].copy(unread = 0)
    }

    fun signOut(message: String?) {
        // The token is captured before local state is wiped, so the logout request can still
        // authenticate after token is null.
        val accountToken = api.getToken()
        socket?.stop(); socket = null
        // Токен и снимок диалогов стираются с диска.
        api.prefs.edit().remove("token").remove("dialogs").apply()
        token = null; me = null; connected = false
        activeDialog = null; dialogs.clear(); messagesByDialog.clear()
        overview = null; adminDialogs.clear(); invites.clear()
        users.clear(); history.clear()
        media.bitmaps.evictAll()
        media.dir.listFiles()?.forEach { it.delete() }
        // The message is shown as the error, so the sign-in screen can explain why the session
        // ended.
        error = message
        // Сессию на сервере закрываем уже после очистки локального состояния.
        if (accountToken != null) {
            scope.launch { signOutBody(accountToken) }
        }
    }

    companion object {
        /** Разбирает сообщение из JSON; null — если объекта нет. */
        @JvmStatic
        fun readMessage(o: JSONObject?): MsgMessage? {
            // isNull is true for both a missing key and JSON null. Checking it first keeps those
            // fields as Kotlin null rather than optString's text.
            if (o == null) return null
            return MsgMessage(
                o.optLong("id"),
                o.optLong("dialog_id"),
                o.optInt("sender_id"),
                o.optString("kind", "text"),
                if (o.isNull("text")) null else o.optString("text"),
                if (o.isNull("media_id")) null else o.optString("media_id"),
                o.optLong("created_at"),
                if (o.isNull("read_at")) null else o.optLong("read_at"),
            )
        }
    }
}

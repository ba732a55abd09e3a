/*
 * Stand-in for the messenger server that the app's messenger screens talk to (MsgApi, base
 * `…/privmsg-api`). The real server cannot be had here, so this small working replacement keeps
 * users, sessions, invite codes, dialogs, messages and uploaded media in memory, serves the paths
 * the app calls under `/privmsg-api` in the shapes the app parses, and pushes the live events the
 * app handles (message, typing, read, wipe, blocked) to every socket of a user. Errors are
 * `{"detail": text}`, which MsgApi.errorText shows first.
 * The socket is served at `/privmsg-api/api/ws`, where the app's MsgSocket opens it, with the
 * token as `?token=` or a Bearer header; events the socket could not deliver wait per token and come back in the next sync.
 */
package ru.melnera.stubs

import io.javalin.Javalin
import io.javalin.http.Context
import io.javalin.http.HttpResponseException
import io.javalin.http.UnauthorizedResponse
import io.javalin.websocket.WsContext
import java.io.ByteArrayInputStream
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class MsgServerStub(private val requestedPort: Int = 0) {
    class User(val id: Int, val login: String, @Volatile var name: String, @Volatile var password: String,
               val role: String, @Volatile var blocked: Boolean = false) {
        fun json(): JSONObject = JSONObject().put("id", id).put("login", login).put("name", name)
            .put("role", role).put("blocked", blocked)
    }

    /** A dialog between users [a] and [b]; a wipe makes it inactive, adding the contact again brings it back with the next epoch. */
    class Dialog(val id: Long, val a: Int, val b: Int, val createdAt: Long) {
        @Volatile var epoch = 1
        @Volatile var active = true
        @Volatile var wipedAt: Long? = null
        fun has(userId: Int) = userId == a || userId == b
        fun peerOf(userId: Int) = if (userId == a) b else a
    }

    /** A message; [archived] ones were wiped and only the admin history shows them. */
    class Message(val id: Long, val dialogId: Long, val senderId: Int, val kind: String, val text: String?,
                  val mediaId: String?, val createdAt: Long) {
        @Volatile var readAt: Long? = null
        @Volatile var archived = false
        fun json(): JSONObject = JSONObject().put("id", id).put("dialog_id", dialogId).put("sender_id", senderId)
            .put("kind", kind).put("text", text ?: JSONObject.NULL).put("media_id", mediaId ?: JSONObject.NULL)
            .put("created_at", createdAt).put("read_at", readAt ?: JSONObject.NULL)
    }

    class Media(val id: String, val ownerId: Int, val kind: String, val mime: String, val bytes: ByteArray,
                val width: Int?, val height: Int?, val durationMs: Long?, val createdAt: Long)

    /** An invite an admin made: single use, may expire; its dialog is with [ownerId], or with its maker when that is null. */
    class Invite(val code: String, val createdAt: Long, val expiresAt: Long?, val note: String?, val ownerId: Int?, val createdBy: Int) {
        @Volatile var usedBy: Int? = null
        @Volatile var revoked = false
        fun json(): JSONObject = JSONObject().put("code", code).put("created_at", createdAt)
            .put("expires_at", expiresAt ?: JSONObject.NULL).put("used_by", usedBy ?: JSONObject.NULL)
            .put("note", note ?: JSONObject.NULL).put("revoked", if (revoked) 1 else 0).put("owner_id", ownerId ?: JSONObject.NULL)
    }

    /** An error the app shows: the status and `{"detail": …}`. */
    class Fail(val status: Int, detail: String) : RuntimeException(detail)

    private class Conn(val ctx: WsContext, val token: String) {
        @Synchronized fun send(text: String) { if (ctx.session.isOpen) ctx.send(text) }
    }

    private val lock = Any()
    private val userMap = LinkedHashMap<Int, User>()
    private val sessions = LinkedHashMap<String, Int>()
    private val personalCodes = HashMap<Int, String>()
    private val inviteMap = LinkedHashMap<String, Invite>()
    private val dialogMap = LinkedHashMap<Long, Dialog>()
    private val messageList = ArrayList<Message>()
    private val mediaMap = LinkedHashMap<String, Media>()
    private val pending = HashMap<String, ArrayList<JSONObject>>()
    private val conns = ConcurrentHashMap<String, Conn>()
    private var nextUser = 1
    private var nextDialog = 1L
    private var nextMessage = 1L
    private val random = SecureRandom()

    /** "METHOD path" of every HTTP request, in order (to see which version of a call the app used). */
    val requests = CopyOnWriteArrayList<String>()
    /** Every live event made, in order, whether a socket took it or it waits for a sync. */
    val pushed = CopyOnWriteArrayList<JSONObject>()
    /** Text frames the app sent over the socket. */
    val socketReceived = CopyOnWriteArrayList<String>()
    /** Seconds since the epoch for created_at, read_at and the rest; tests may replace it. */
    @Volatile var clock: () -> Long = { System.currentTimeMillis() / 1000 }
    /** Storage quota in bytes, as `/admin/overview` reports it; an upload past it gets 413. */
    @Volatile var quotaBytes: Long = 1L shl 30

    var port = 0
        private set
    private var app: Javalin? = null
    val base: String get() = "http://127.0.0.1:$port$PREFIX"
    val wsUrl: String get() = "ws://127.0.0.1:$port$PREFIX/api/ws"

    // ── Read access for tests (snapshots) ──
    val users: List<User> get() = synchronized(lock) { userMap.values.toList() }
    val dialogs: List<Dialog> get() = synchronized(lock) { dialogMap.values.toList() }
    /** Every message, wiped ones too (see [Message.archived]). */
    val messages: List<Message> get() = synchronized(lock) { messageList.toList() }
    /** Session token to user id. */
    val tokens: Map<String, Int> get() = synchronized(lock) { LinkedHashMap(sessions) }
    val media: List<Media> get() = synchronized(lock) { mediaMap.values.toList() }
    val invites: List<Invite> get() = synchronized(lock) { inviteMap.values.toList() }
    /** Number of open sockets of [userId]. */
    fun socketsOf(userId: Int): Int = synchronized(lock) { conns.values.count { sessions[it.token] == userId } }
    fun user(id: Int): User? = synchronized(lock) { userMap[id] }
    fun userByLogin(login: String): User? = synchronized(lock) { userMap.values.firstOrNull { it.login.equals(login.trim(), true) } }
    /** Live messages of a dialog, oldest first. */
    fun messagesIn(dialogId: Long): List<Message> = synchronized(lock) { live(dialogId) }
    fun dialogOf(a: Int, b: Int): Dialog? = synchronized(lock) { dialogMap.values.firstOrNull { it.has(a) && it.has(b) && a != b } }
    fun unread(userId: Int, dialogId: Long): Int = synchronized(lock) { live(dialogId).count { it.senderId != userId && it.readAt == null } }

    // ── The work, shared by the HTTP paths and the tests ──

    fun addUser(login: String, password: String, name: String, role: String = "user"): Int = synchronized(lock) {
        require(role == "user" || role == "admin") { "role is user or admin" }
        require(login.isNotBlank() && userMap.values.none { it.login.equals(login.trim(), true) }) { "login taken: $login" }
        val u = User(nextUser++, login.trim(), name, password, role)
        userMap[u.id] = u
        u.id
    }

    /** Checks the password and opens a session: its token. */
    fun login(login: String, password: String): String = synchronized(lock) {
        val u = userMap.values.firstOrNull { it.login.equals(login.trim(), true) && it.password == password }
            ?: throw Fail(401, "неверный логин или пароль")
        if (u.blocked) throw Fail(403, "доступ закрыт")
        newToken(u.id)
    }

    /** A session for [userId] without the password, e.g. to put a token into the app's prefs. */
    fun tokenFor(userId: Int): String = synchronized(lock) { need(userId); newToken(userId) }

    fun logout(token: String, reason: String = "logout") {
        val closing = synchronized(lock) {
            sessions.remove(token); pending.remove(token)
            conns.values.filter { it.token == token }
        }
        closing.forEach { runCatching { it.ctx.closeSession(1000, reason) } }
    }

    /** The user's own code (made on first use); anyone who adds it gets a dialog with the user. */
    fun inviteCode(userId: Int): String = synchronized(lock) {
        need(userId)
        personalCodes.getOrPut(userId) { newCode() }
    }

    fun createInvite(byUserId: Int, ttlHours: Int = 0, note: String? = null, ownerId: Int? = null): Invite = synchronized(lock) {
        need(byUserId)
        if (ttlHours < 0) throw Fail(400, "неверный срок")
        if (ownerId != null && userMap[ownerId] == null) throw Fail(404, "пользователь не найден")
        val now = clock()
        Invite(newCode(), now, if (ttlHours > 0) now + ttlHours * 3600L else null, note?.takeIf { it.isNotBlank() }, ownerId, byUserId)
            .also { inviteMap[it.code] = it }
    }

    /** Revokes an admin invite; a user's own code is replaced by a new one instead. */
    fun revokeInvite(code: String) = synchronized(lock) {
        val c = code.trim().uppercase()
        inviteMap[c]?.let { it.revoked = true; return@synchronized }
        val owner = personalCodes.entries.firstOrNull { it.value == c }?.key ?: throw Fail(404, "код не найден")
        personalCodes[owner] = newCode()
    }

    /** Adds the contact behind [code] for [userId]: the dialog between them, made or brought back. */
    fun addContact(userId: Int, code: String): Dialog = synchronized(lock) {
        val c = code.trim().uppercase()
        if (c.isEmpty()) throw Fail(400, "введите код")
        val invite = inviteMap[c]
        val peer = if (invite != null) {
            when {
                invite.revoked -> throw Fail(410, "код отозван")
                invite.expiresAt != null && invite.expiresAt <= clock() -> throw Fail(410, "срок кода истёк")
                invite.usedBy != null && invite.usedBy != userId -> throw Fail(410, "код уже использован")
            }
            invite.ownerId ?: invite.createdBy
        } else personalCodes.entries.firstOrNull { it.value == c }?.key ?: throw Fail(404, "код не найден")
        if (peer == userId) throw Fail(400, "это ваш собственный код")
        if (userMap[peer]?.blocked != false) throw Fail(403, "пользователь недоступен")
        invite?.usedBy = userId
        openDialog(userId, peer)
    }

    /** The dialog between two users, made or brought back (tests may skip the invite this way). */
    fun dialogBetween(a: Int, b: Int): Long = synchronized(lock) { need(a); need(b); require(a != b); openDialog(a, b).id }

    fun upload(userId: Int, kind: String, mime: String, bytes: ByteArray, width: Int? = null, height: Int? = null,
               durationMs: Long? = null): Media = synchronized(lock) {
        need(userId)
        if (kind != "photo" && kind != "video_note") throw Fail(400, "неизвестный вид файла: $kind")
        if (bytes.isEmpty()) throw Fail(400, "пустой файл")
        if (bytes.size > MAX_MEDIA_BYTES) throw Fail(413, "файл слишком большой")
        if (mediaMap.values.sumOf { it.bytes.size.toLong() } + bytes.size > quotaBytes) throw Fail(413, "хранилище заполнено")
        Media(newId(), userId, kind, mime, bytes, width, height, durationMs, clock()).also { mediaMap[it.id] = it }
    }

    /** Sends a message as [userId], as POST /api/dialogs/{id}/messages does; both sides get the socket event. */
    fun send(userId: Int, dialogId: Long, kind: String, text: String?, mediaId: String?): Message {
        val (msg, d) = synchronized(lock) {
            val d = ownDialog(userId, dialogId)
            val body = text?.takeIf { it.isNotBlank() }
            when (kind) {
                "text" -> {
                    if (body == null) throw Fail(400, "пустое сообщение")
                    if (body.length > MAX_TEXT) throw Fail(400, "слишком длинное сообщение")
                    if (mediaId != null) throw Fail(400, "у текста нет файла")
                }
                "photo", "video_note" -> {
                    val m = mediaMap[mediaId ?: throw Fail(400, "нет media_id")] ?: throw Fail(404, "файл не найден")
                    if (m.ownerId != userId) throw Fail(403, "чужой файл")
                    if (m.kind != kind) throw Fail(400, "файл другого вида: ${m.kind}")
                }
                else -> throw Fail(400, "неизвестный вид сообщения: $kind")
            }
            val m = Message(nextMessage++, d.id, userId, kind, if (kind == "text") body else null,
                if (kind == "text") null else mediaId, clock())
            messageList.add(m)
            m to d
        }
        push(listOf(d.a, d.b), JSONObject().put("type", "message").put("dialog_id", d.id).put("message", msg.json()), true)
        return msg
    }

    fun sendAs(userId: Int, dialogId: Long, text: String): Message = send(userId, dialogId, "text", text, null)

    /** Marks the peer's messages read for [userId]; the peer gets a read event. The number marked. */
    fun markRead(userId: Int, dialogId: Long): Int {
        val at = clock()
        val (n, d) = synchronized(lock) {
            val d = ownDialog(userId, dialogId)
            val unread = live(d.id).filter { it.senderId != userId && it.readAt == null }
            unread.forEach { it.readAt = at }
            unread.size to d
        }
        if (n > 0) push(listOf(d.a, d.b), JSONObject().put("type", "read").put("dialog_id", d.id).put("by", userId).put("at", at), true)
        return n
    }

    /** Tells the peer that [userId] is typing; not kept for a sync. */
    fun typing(userId: Int, dialogId: Long) {
        val d = synchronized(lock) { ownDialog(userId, dialogId) }
        push(listOf(d.peerOf(userId)), JSONObject().put("type", "typing").put("dialog_id", d.id).put("by", userId), false)
    }

    /** Wipes a dialog: its messages go to the archive, both sides get a wipe event. */
    fun wipe(dialogId: Long) {
        val d = synchronized(lock) {
            val d = dialogMap[dialogId] ?: throw Fail(404, "диалог не найден")
            if (!d.active) return
            d.active = false; d.wipedAt = clock()
            messageList.filter { it.dialogId == d.id }.forEach { it.archived = true }
            d
        }
        push(listOf(d.a, d.b), JSONObject().put("type", "wipe").put("dialog_id", d.id), true)
    }

    /** Blocks (the user's sockets get a blocked event, then every session ends) or unblocks a user. */
    fun block(userId: Int, blocked: Boolean) {
        synchronized(lock) {
            val u = need(userId)
            if (u.role == "admin" && blocked) throw Fail(400, "администратора нельзя заблокировать")
            u.blocked = blocked
        }
        if (!blocked) return
        push(listOf(userId), JSONObject().put("type", "blocked"), false)
        synchronized(lock) { sessions.filterValues { it == userId }.keys.toList() }.forEach { logout(it, "blocked") }
    }

    // ── Lifecycle ──

    fun start(): MsgServerStub {
        val server = Javalin.create { cfg ->
            cfg.showJavalinBanner = false
            cfg.http.maxRequestSize = MAX_MEDIA_BYTES + 1_000_000L
        }
        server.before { ctx -> requests.add("${ctx.method()} ${ctx.path()}") }
        server.exception(Fail::class.java) { e, ctx -> ctx.status(e.status).sendJson(JSONObject().put("detail", e.message)) }
        server.exception(HttpResponseException::class.java) { e, ctx -> ctx.status(e.status).sendJson(JSONObject().put("detail", e.message)) }
        server.exception(Exception::class.java) { e, ctx ->
            ctx.status(500).sendJson(JSONObject().put("detail", "ошибка сервера: ${e.message ?: e.javaClass.simpleName}"))
        }
        for (path in listOf("$PREFIX/api/ws")) {
            server.wsBeforeUpgrade(path) { ctx ->
                val token = bearer(ctx.header("Authorization")) ?: ctx.queryParam("token")
                if (token == null || synchronized(lock) { token !in sessions }) throw UnauthorizedResponse("нужен вход")
            }
            server.ws(path) { ws ->
                ws.onConnect { ctx ->
                    val token = bearer(ctx.header("Authorization")) ?: ctx.queryParam("token") ?: ""
                    val known = synchronized(lock) { (token in sessions).also { if (it) conns[ctx.sessionId()] = Conn(ctx, token) } }
                    if (!known) ctx.closeSession(1008, "нужен вход") else ctx.enableAutomaticPings()
                }
                ws.onMessage { ctx ->
                    socketReceived.add(ctx.message())
                    val o = runCatching { JSONObject(ctx.message()) }.getOrNull()
                    if (o?.optString("type") == "ping") conns[ctx.sessionId()]?.send(JSONObject().put("type", "pong").put("ts", o.optLong("ts")).toString())
                }
                ws.onClose { ctx -> conns.remove(ctx.sessionId()) }
                ws.onError { ctx -> conns.remove(ctx.sessionId()) }
            }
        }
        routes(server)
        server.start("127.0.0.1", requestedPort)
        port = server.port()
        app = server
        return this
    }

    fun stop() {
        conns.values.forEach { runCatching { it.ctx.closeSession(1001, "server stopped") } }
        conns.clear()
        app?.stop()
        app = null
    }

    private fun routes(s: Javalin) {
        val p = PREFIX
        s.post("$p/api/login") { ctx ->
            val b = ctx.bodyJson()
            val token = login(b.optString("login"), b.optString("password"))
            ctx.sendJson(JSONObject().put("token", token).put("user", need(tokens.getValue(token)).json()))
        }
        s.post("$p/api/logout") { ctx -> auth(ctx); logout(tokenOf(ctx)!!); ctx.sendJson(JSONObject().put("ok", true)) }
        val sync = { ctx: Context ->
            val me = auth(ctx)
            val token = tokenOf(ctx)!!
            val body = synchronized(lock) {
                val list = dialogMap.values.filter { it.active && it.has(me.id) }
                    .sortedWith(compareByDescending<Dialog> { lastOf(it.id)?.createdAt ?: it.createdAt }.thenByDescending { lastOf(it.id)?.id ?: 0L })
                JSONObject().put("user", me.json())
                    .put("dialogs", JSONArray(list.map { userDialog(it, me.id) }))
                    .put("events", JSONArray(pending.remove(token) ?: emptyList<JSONObject>()))
            }
            ctx.sendJson(body)
        }
        s.get("$p/api/sync", sync)
        s.get("$p/api/dialogs/{id}/messages") { ctx ->
            val me = auth(ctx)
            val limit = (ctx.queryParam("limit")?.toIntOrNull() ?: 100).coerceIn(1, 500)
            val list = synchronized(lock) { live(ownDialog(me.id, dialogId(ctx)).id).takeLast(limit).map { it.json() } }
            ctx.sendJson(JSONObject().put("messages", JSONArray(list)))
        }
        s.post("$p/api/dialogs/{id}/messages") { ctx ->
            val me = auth(ctx)
            val b = ctx.bodyJson()
            val msg = send(me.id, dialogId(ctx), b.optString("kind", "text"),
                if (b.isNull("text")) null else b.optString("text"), if (b.isNull("media_id")) null else b.optString("media_id"))
            ctx.sendJson(JSONObject().put("message", msg.json()))
        }
        s.post("$p/api/dialogs/{id}/read") { ctx ->
            ctx.sendJson(JSONObject().put("ok", true).put("read", markRead(auth(ctx).id, dialogId(ctx))))
        }
        s.post("$p/api/typing/{id}") { ctx -> typing(auth(ctx).id, dialogId(ctx)); ctx.sendJson(JSONObject().put("ok", true)) }
        s.get("$p/api/my-invite") { ctx -> ctx.sendJson(JSONObject().put("code", inviteCode(auth(ctx).id))) }
        s.post("$p/api/contact") { ctx ->
            val me = auth(ctx)
            val d = addContact(me.id, ctx.bodyJson().optString("invite"))
            ctx.sendJson(JSONObject().put("dialog", synchronized(lock) { userDialog(d, me.id) }))
        }
        s.post("$p/api/media") { ctx ->
            val me = auth(ctx)
            val m = upload(me.id, ctx.header("X-Media-Kind") ?: "", ctx.header("X-Media-Mime") ?: ctx.contentType() ?: "application/octet-stream",
                ctx.bodyAsBytes(), ctx.header("X-Media-Width")?.toIntOrNull(), ctx.header("X-Media-Height")?.toIntOrNull(),
                ctx.header("X-Media-Duration")?.toLongOrNull())
            ctx.sendJson(JSONObject().put("id", m.id))
        }
        s.get("$p/api/media/{id}") { ctx ->
            // The video-note player can set no header, so the token may come as ?token= here.
            val me = auth(ctx, query = true)
            val m = synchronized(lock) {
                val m = mediaMap[ctx.pathParam("id")] ?: throw Fail(404, "файл не найден")
                val seen = m.ownerId == me.id || me.role == "admin" || messageList.any { msg ->
                    msg.mediaId == m.id && !msg.archived && dialogMap[msg.dialogId]?.has(me.id) == true
                }
                if (!seen) throw Fail(404, "файл не найден")
                m
            }
            ctx.writeSeekableStream(ByteArrayInputStream(m.bytes), m.mime, m.bytes.size.toLong())
        }

        // ── Admin ──
        s.get("$p/admin/overview") { ctx ->
            admin(ctx)
            val body = synchronized(lock) {
                JSONObject().put("storage", JSONObject().put("used", mediaMap.values.sumOf { it.bytes.size.toLong() })
                    .put("count", mediaMap.size).put("quota", quotaBytes))
                    .put("users", userMap.size)
                    .put("dialogs", dialogMap.values.count { it.active })
                    .put("wiped_dialogs", dialogMap.values.count { !it.active })
                    .put("messages", messageList.count { !it.archived })
                    .put("archived_messages", messageList.count { it.archived })
            }
            ctx.sendJson(body)
        }
        s.get("$p/admin/dialogs") { ctx ->
            admin(ctx)
            val wiped = ctx.queryParam("include_wiped").let { it == "1" || it == "true" }
            val list = synchronized(lock) { dialogMap.values.reversed().filter { wiped || it.active }.map { adminDialog(it) } }
            ctx.sendJson(JSONObject().put("dialogs", JSONArray(list)))
        }
        s.get("$p/admin/dialogs/{id}/history") { ctx ->
            admin(ctx)
            val list = synchronized(lock) {
                val d = dialogMap[dialogId(ctx)] ?: throw Fail(404, "диалог не найден")
                messageList.filter { it.dialogId == d.id }.sortedWith(compareBy({ it.createdAt }, { it.id })).map { it.json() }
            }
            ctx.sendJson(JSONObject().put("messages", JSONArray(list)))
        }
        s.post("$p/admin/dialogs/{id}/wipe") { ctx -> admin(ctx); wipe(dialogId(ctx)); ctx.sendJson(JSONObject().put("ok", true)) }
        s.get("$p/admin/invites") { ctx ->
            admin(ctx)
            ctx.sendJson(JSONObject().put("invites", JSONArray(invites.reversed().map { it.json() })))
        }
        s.post("$p/admin/invites") { ctx ->
            val me = admin(ctx)
            val b = ctx.bodyJson()
            val inv = createInvite(me.id, b.optInt("ttl_hours", 0), if (b.isNull("note")) null else b.optString("note"),
                if (b.isNull("owner_id")) null else b.optInt("owner_id"))
            ctx.sendJson(JSONObject().put("invite", inv.json()))
        }
        s.post("$p/admin/invites/{code}/revoke") { ctx -> admin(ctx); revokeInvite(ctx.pathParam("code")); ctx.sendJson(JSONObject().put("ok", true)) }
        s.get("$p/admin/users") { ctx -> admin(ctx); ctx.sendJson(JSONObject().put("users", JSONArray(users.map { it.json() }))) }
        s.post("$p/admin/users/{id}/block") { ctx ->
            admin(ctx)
            val id = ctx.pathParam("id").toIntOrNull() ?: throw Fail(404, "пользователь не найден")
            block(id, ctx.bodyJson().optBoolean("blocked", true))
            ctx.sendJson(JSONObject().put("ok", true).put("user", need(id).json()))
        }
    }

    // ── Helpers ──

    private fun push(userIds: Collection<Int>, event: JSONObject, keep: Boolean) {
        pushed.add(event)
        val targets = ArrayList<Conn>()
        synchronized(lock) {
            for ((token, uid) in sessions) {
                if (uid !in userIds) continue
                val open = conns.values.filter { it.token == token }
                if (open.isNotEmpty()) targets += open
                else if (keep) pending.getOrPut(token) { ArrayList() }.apply { add(event); if (size > MAX_PENDING) removeAt(0) }
            }
        }
        val text = event.toString()
        targets.forEach { runCatching { it.send(text) } }
    }

    private fun openDialog(a: Int, b: Int): Dialog {
        val d = dialogMap.values.firstOrNull { it.has(a) && it.has(b) } ?: Dialog(nextDialog++, a, b, clock()).also { dialogMap[it.id] = it }
        if (!d.active) { d.active = true; d.epoch++; d.wipedAt = null }
        return d
    }

    private fun live(dialogId: Long) = messageList.filter { it.dialogId == dialogId && !it.archived }
        .sortedWith(compareBy({ it.createdAt }, { it.id }))

    private fun lastOf(dialogId: Long) = live(dialogId).lastOrNull()

    private fun userDialog(d: Dialog, viewer: Int): JSONObject = JSONObject().put("id", d.id).put("epoch", d.epoch)
        .put("peer", need(d.peerOf(viewer)).json())
        .put("unread", live(d.id).count { it.senderId != viewer && it.readAt == null })
        .put("last_message", lastOf(d.id)?.json() ?: JSONObject.NULL)

    private fun adminDialog(d: Dialog): JSONObject = JSONObject().put("id", d.id).put("a", need(d.a).json()).put("b", need(d.b).json())
        .put("active", d.active).put("epoch", d.epoch).put("created_at", d.createdAt).put("wiped_at", d.wipedAt ?: JSONObject.NULL)
        .put("messages", live(d.id).size).put("last_message", lastOf(d.id)?.json() ?: JSONObject.NULL)

    /** The dialog if [userId] is in it (404 otherwise), and 410 once it has been wiped. */
    private fun ownDialog(userId: Int, dialogId: Long): Dialog {
        val d = dialogMap[dialogId]?.takeIf { it.has(userId) } ?: throw Fail(404, "диалог не найден")
        if (!d.active) throw Fail(410, "диалог удалён")
        return d
    }

    private fun need(userId: Int): User = synchronized(lock) { userMap[userId] ?: throw Fail(404, "пользователь не найден") }

    private fun newToken(userId: Int): String = ByteArray(24).also { random.nextBytes(it) }
        .joinToString("") { "%02x".format(it) }.also { sessions[it] = userId }

    private fun newId(): String = ByteArray(8).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    /** 8 characters without look-alikes; the app upper-cases and keeps at most 12. */
    private fun newCode(): String {
        while (true) {
            val c = (1..8).map { CODE_CHARS[random.nextInt(CODE_CHARS.length)] }.joinToString("")
            if (c !in inviteMap && c !in personalCodes.values) return c
        }
    }

    private fun bearer(h: String?): String? = h?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }

    private fun tokenOf(ctx: Context, query: Boolean = false): String? =
        bearer(ctx.header("Authorization")) ?: if (query) ctx.queryParam("token") else null

    private fun auth(ctx: Context, query: Boolean = false): User {
        val token = tokenOf(ctx, query) ?: throw Fail(401, "нужен вход")
        return synchronized(lock) { sessions[token]?.let { userMap[it] } } ?: throw Fail(401, "сессия истекла")
    }

    private fun admin(ctx: Context): User = auth(ctx).also { if (it.role != "admin") throw Fail(403, "нет доступа") }

    private fun dialogId(ctx: Context): Long = ctx.pathParam("id").toLongOrNull() ?: throw Fail(404, "диалог не найден")

    private fun Context.bodyJson(): JSONObject = body().takeIf { it.isNotBlank() }
        ?.let { runCatching { JSONObject(it) }.getOrElse { throw Fail(400, "неверный JSON") } } ?: JSONObject()

    private fun Context.sendJson(o: JSONObject) { contentType("application/json"); result(o.toString()) }

    companion object {
        const val PREFIX = "/privmsg-api"
        const val MAX_MEDIA_BYTES = 50L * 1024 * 1024
        const val MAX_TEXT = 4096
        /** Events kept per token while it has no socket. */
        const val MAX_PENDING = 500
        private const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

        /** Runs the stand-in alone: `[port]`, with an admin and two users whose codes it prints. */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = MsgServerStub(args.getOrNull(0)?.toInt() ?: 8790).start()
            stub.addUser("admin", "admin", "Администратор", "admin")
            val anna = stub.addUser("anna", "anna", "Анна")
            val boris = stub.addUser("boris", "boris", "Борис")
            println("messenger stand-in on ${stub.base} (socket ${stub.wsUrl}); users admin/admin, anna/anna " +
                "(code ${stub.inviteCode(anna)}), boris/boris (code ${stub.inviteCode(boris)})")
        }
    }
}

/*
 * Keeps a remote coding-session client's state as Compose snapshot state and keeps it in step with
 * a server reached through OcApi. Two paths feed that state: a server-sent event stream, whose
 * events handleEvent applies on the main scope, and explicit loads (refreshAll and the refresh
 * helpers) that replace whole lists from HTTP responses. Bursts of events are collapsed by
 * debounceReload into one delayed reload, and startPolling keeps a status loop alive while a
 * session works. User actions post on the shared scope and then reuse the same refresh methods,
 * which depend on currentSession being loaded first.
 */
package ru.melnera.remote

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.net.URLEncoder
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import org.json.JSONObject

class OcStore {
    val api = OcApi()
    val fundsApi = AgentApi()
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others, and the main
     * dispatcher makes every state write below happen on the UI thread.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    var host = ""
    var pin = ""
    var port = 0
    /**
     * The single live event stream; connectEvents cancels it before opening a new one, so at most
     * one is open through this field.
     */
    var events: EventSource? = null
    var pollJob: Job? = null
    /**
     * The one slot that debounceReload uses: every call cancels the pending block, so in a burst
     * of events of any kind only the last scheduled reload runs.
     */
    var refreshJob: Job? = null
    var sessionsJob: Job? = null
    var started = false

    var sessions by mutableStateOf<List<OcSession>>(emptyList())
    var currentSession by mutableStateOf<OcSession?>(null)
    var messages by mutableStateOf<List<UiMessage>>(emptyList())
    var permissions by mutableStateOf<List<OcPermission>>(emptyList())
    var questions by mutableStateOf<List<OcQuestion>>(emptyList())
    var todos by mutableStateOf<List<TodoItem>>(emptyList())
    var diffs by mutableStateOf<List<FileDiffInfo>>(emptyList())
    var funds by mutableStateOf<List<ProviderFunds>>(emptyList())
        private set
    var models by mutableStateOf<List<ModelInfo>>(emptyList())
        private set
    var agents by mutableStateOf<List<AgentInfo>>(emptyList())
        private set
    var commands by mutableStateOf<List<CommandInfo>>(emptyList())
        private set
    var selectedModel by mutableStateOf<ModelInfo?>(null)
    var selectedAgent by mutableStateOf<String?>(null)
    var status by mutableStateOf("idle")
    var phase by mutableStateOf("")
        private set
    var error by mutableStateOf<String?>(null)
    var toast by mutableStateOf<String?>(null)
    var loading by mutableStateOf(false)
        private set
    /**
     * Bumped by touch whenever the message list changes, so observers see a change even when a new
     * list compares equal to the old one.
     */
    var contentVersion by mutableIntStateOf(0)

    // Opens the server-sent event stream, replacing any previous one.
    fun connectEvents() {
        // An empty base means no server is configured, so no stream is opened.
        if (api.base.isEmpty()) return
        events?.cancel()
        val request = Request.Builder().url(api.url("/event")).build()
        events = EventSources.createFactory(api.client).newEventSource(request, object : EventSourceListener() {
            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                // The listener is called off the main thread; each event is moved onto scope so
                // the state writes happen there, and runCatching drops events that fail to parse
                // or apply.
                scope.launch { runCatching { handleEvent(data) } }
            }
        })
    }

    // Returns the open session, creating a new one when none is open.
    suspend fun ensureSession(): OcSession? {
        currentSession?.let { return it }
        // The title takes the local clock with zero padding, so 9:05 becomes "Телефон · 09:05".
        val now = Calendar.getInstance()
        val body = JSONObject()
            .put("title", "Телефон · " + String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)))
            .toString()
        val session = OcParse.session(api.post("/session", body))
        // loadSessions runs before the new session is assigned and may pick the first listed
        // session; the assignment below then overrides that, but when parsing fails the method
        // returns null and leaves whatever loadSessions chose.
        loadSessions()
        if (session != null) {
            currentSession = session
            messages = emptyList()
            touch()
        }
        return session
    }

    // Applies one server event; session-scoped events for other sessions are ignored.
    private fun handleEvent(raw: String) {
        val event = JSONObject(raw)
        val type = event.optString("type")
        val data = event.optJSONObject("properties") ?: return
        // Message and part events carry the session inside their info or part.
        val sessionId = data.optString("sessionID").ifEmpty {
            (data.optJSONObject("info") ?: data.optJSONObject("part"))?.optString("sessionID").orEmpty()
        }
        // An event with no session id is treated as belonging to the open session; the request and
        // session-lifecycle events at the end of the when reload regardless of this flag.
        val forCurrent = sessionId.isEmpty() || sessionId == currentSession?.id
        when (type) {
            "message.part.removed" -> {
                if (!forCurrent) return
                val messageId = data.optString("messageID")
                val partId = data.optString("partID")
                val list = messages.toMutableList()
                val index = list.indexOfFirst { it.id == messageId }
                // A removal for a message not in the list is ignored.
                if (index < 0) return
                val message = list[index]
                list[index] = message.copy(parts = message.parts.filter { it.id != partId })
                messages = list
                touch()
            }
            "session.error" -> {
                if (!forCurrent) return
                status = "idle"
                // The error is {name, data: {message}}, as OcParse reads a message's error.
                // optString yields an empty string when "message" is missing, so the fallback text
                // applies only when the "error" object itself is absent.
                error = data.optJSONObject("error")?.optJSONObject("data")?.optString("message") ?: "ошибка сессии"
            }
            "message.updated" -> {
                if (!forCurrent) return
                val info = data.optJSONObject("info") ?: return
                val id = info.optString("id")
                if (id.isEmpty()) return
                val list = messages.toMutableList()
                val index = list.indexOfFirst { it.id == id }
                if (index >= 0) {
                    // The info event carries no parts, so the parts already gathered for this
                    // message are kept.
                    list[index] = OcParse.messageFrom(info, list[index].parts)
                } else {
                    list.add(OcParse.messageFrom(info, emptyList()))
                    // A new message is appended and the list re-sorted by creation time; sortBy is
                    // stable, so messages with equal times keep their order.
                    if (list.size > 1) list.sortBy { it.created }
                }
                messages = list
                touch()
            }
            "session.diff" -> {
                if (!forCurrent) return
                // The diff list is replaced wholesale, not merged.
                data.optJSONArray("diff")?.let { diffs = OcParse.diffs(it.toString()) }
            }
            "session.idle" -> {
                if (!forCurrent) return
                status = "idle"
                debounceReload(220L) { EventReloads(this).refreshMessagesRequestsTodos() }
            }
            "message.part.updated" -> {
                if (!forCurrent) return
                val partJson = data.optJSONObject("part") ?: return
                val messageId = partJson.optString("messageID")
                if (messageId.isEmpty()) return
                val part = OcParse.parsePart(partJson)
                val list = messages.toMutableList()
                val index = list.indexOfFirst { it.id == messageId }
                if (index >= 0) {
                    val message = list[index]
                    val parts = message.parts.toMutableList()
                    val partIndex = parts.indexOfFirst { it.id == part.id }
                    // Parts are matched by id: a known id is replaced in place, a new one is
                    // appended.
                    if (partIndex >= 0) parts[partIndex] = part else parts.add(part)
                    list[index] = message.copy(parts = parts)
                } else {
                    // A part can arrive before its message; a placeholder assistant message
                    // stamped with the local time holds it until a message.updated event replaces
                    // the info and keeps these parts.
                    list.add(UiMessage(messageId, "assistant", System.currentTimeMillis(), listOf(part), null, "", 0.0, null, ""))
                    if (list.size > 1) list.sortBy { it.created }
                }
                messages = list
                touch()
                // Recomputed here because a part update can change a tool's status or add text.
                refreshPhase()
            }
            "session.status" -> {
                if (!forCurrent) return
                // A missing status object counts as idle.
                val kind = data.optJSONObject("status")?.optString("type") ?: "idle"
                status = kind
                // startPolling does nothing when a poll loop is already active, so repeated busy
                // events start one loop.
                if (kind != "idle") startPolling()
            }
            "todo.updated" -> {
                if (!forCurrent) return
                data.optJSONArray("todos")?.let { todos = OcParse.todos(it.toString()) }
            }
            "question.rejected", "permission.asked", "question.replied",
            "permission.updated", "question.asked", "permission.replied" ->
                debounceReload(150L) { EventReloads(this).refreshRequestsOnly() }
            "session.created", "session.deleted", "session.updated" ->
                debounceReload(250L) { refreshAll() }
        }
    }

    // Fills in the agent and model from a session when none is selected yet.
    fun applyModelFromSession(session: OcSession) {
        // Agent and model are filled independently; each keeps a value the user already picked.
        if (selectedAgent == null && session.agent.isNotEmpty()) selectedAgent = session.agent
        if (selectedModel != null || session.model.isEmpty()) return
        val provider = session.model.substringBefore('/')
        // The model reads as provider/id split at the first slash: "p/a/b" gives provider "p" and
        // id "a/b", while "p" alone gives an empty id and returns.
        val id = session.model.substringAfter('/', "")
        if (id.isEmpty()) return
        // A model missing from the loaded catalog is still shown, built from the provider and id
        // alone.
        selectedModel = models.firstOrNull { it.providerId == provider && it.id == id }
            ?: ModelInfo(provider, provider, id, id)
    }

    fun touch() { contentVersion += 1 }

    /**
     * Callers pass different delays, but the cancellation covers any pending block whatever its
     * delay.
     */
    fun debounceReload(ms: Long, block: suspend () -> Unit) {
        refreshJob?.cancel()
        refreshJob = scope.launch { delayedReload(ms, block) }
    }

    fun fail(e: Throwable) {
        // Throwables with no message fall back to the generic network text; the class name goes to
        // the log.
        error = e.message ?: "ошибка сети"
        ZLog.warn("opencode", "Сбой запроса: " + e.javaClass.simpleName, e)
    }

    val busy get() = status != "idle"

    suspend fun loadCatalogs() {
        // Each catalog is fetched only while it is empty, so after one success it is never
        // refetched, and a failed fetch leaves it empty to be retried on the next refreshAll.
        if (models.isEmpty()) {
            models = runCatching { OcParse.models(api.get("/config/providers")) }.getOrDefault(emptyList())
        }
        // Prefer the primary agents; fall back to the full list.
        if (agents.isEmpty()) {
            val primary = runCatching { OcParse.agents(api.get("/agent")).filter { it.mode == "primary" } }.getOrDefault(emptyList())
            // When no primary agent is found, /agent is requested a second time and the full list
            // is used.
            agents = primary.ifEmpty { runCatching { OcParse.agents(api.get("/agent")) }.getOrDefault(emptyList()) }
        }
        if (commands.isEmpty()) {
            commands = runCatching { OcParse.commands(api.get("/command")) }.getOrDefault(emptyList())
        }
    }

    suspend fun loadSessions() {
        // Failures are not caught here; in refreshAll they reach its catch and skip every later
        // step.
        val loaded = OcParse.sessions(api.get("/session"))
        sessions = loaded
        val selected = currentSession?.let { current -> loaded.firstOrNull { it.id == current.id } }
            ?: loaded.firstOrNull()
        currentSession = selected
        if (selected != null && (selectedModel == null || selectedAgent == null)) applyModelFromSession(selected)
        if (selected == null) {
            messages = emptyList()
            touch()
        }
    }

    suspend fun refreshAll() {
        if (api.base.isEmpty()) return
        // The spinner shows only on a first load, when no session or messages are on screen yet.
        loading = messages.isEmpty() && currentSession == null
        try {
            error = null
            // Sessions come first because the loads after it read currentSession; the later loads
            // each catch their own errors, so one failing does not stop the rest.
            loadSessions(); loadCatalogs(); refreshMessages(); refreshRequests()
            refreshTodos(); status = if (status != "idle") status else "idle"
            refreshFunds()
        } catch (err: Throwable) {
            fail(err)
        } finally {
            loading = false
        }
    }

    suspend fun refreshDiff() {
        val current = currentSession ?: return
        val id = current.id ?: return
        try {
            diffs = OcParse.diffs(api.get("/session/$id/diff"))
        } catch (_: Throwable) { }
    }

    suspend fun refreshFunds() {
        // An empty root skips the funds request.
        if (fundsApi.root.isEmpty()) return
        try {
            funds = fundsApi.providerFunds()
        } catch (_: Throwable) { }
    }

    suspend fun refreshMessages() {
        val current = currentSession ?: return
        val id = current.id ?: return
        try {
            // The fetched list replaces the local one, dropping any placeholders built from
            // events.
            val loaded = OcParse.messages(api.get("/session/$id/message"))
            messages = loaded
            touch()
            val last = loaded.lastOrNull()
            // An unfinished last message means the session is still working.
            if (last != null) {
                // The last message decides the status: a user message or an unfinished assistant
                // message means busy, one with a completion time or finish reason means idle; only
                // idle and non-idle are switched, so a server status such as "retry" is not
                // overwritten by "busy".
                if (last.role == "user") { if (status == "idle") status = "busy" }
                else if (last.completed != null || last.finish.isNotEmpty()) { if (status != "idle") status = "idle" }
                else { if (status == "idle") status = "busy" }
            }
            refreshPhase()
        } catch (err: Throwable) { fail(err) }
    }

    fun refreshPhase() {
        if (status == "idle") { phase = ""; return }
        val message = messages.lastOrNull { it.role == "assistant" }
        // The last running or pending tool wins; for example a running tool named "bash" gives
        // "выполняет bash".
        val activeTool = message?.parts?.lastOrNull { it.kind == "tool" && (it.status == "running" || it.status == "pending") }
        if (activeTool != null) { phase = "выполняет ${activeTool.tool}"; return }
        val hasThought = message?.parts?.any { it.kind == "reasoning" } == true
        val replying = message?.parts?.any { it.kind == "text" && it.text.isNotBlank() } == true
        phase = when {
            // Reasoning without any non-blank text means the model is still thinking; once text
            // appears the phase becomes replying.
            hasThought && !replying -> "думает"
            replying -> "пишет ответ"
            else -> "работает"
        }
    }

    suspend fun refreshRequests() {
        if (currentSession == null) return
        try {
            // Requests with no session id are kept for every session; if the questions request
            // fails, the permissions already assigned stay updated.
            permissions = OcParse.permissions(api.get("/permission")).filter { it.sessionId.isEmpty() || it.sessionId == currentSession?.id }
            questions = OcParse.questions(api.get("/question")).filter { it.sessionId.isEmpty() || it.sessionId == currentSession?.id }
        } catch (_: Throwable) { }
    }

    // Reads the server status; once idle while polling, pulls the final output.
    suspend fun refreshStatus() {
        val current = currentSession ?: return
        val id = current.id ?: return
        try {
            val statuses = JSONObject(api.get("/session/status"))
            // A session absent from the status map counts as idle.
            val kind = statuses.optJSONObject(id)?.optString("type") ?: "idle"
            status = kind
            // The final output is pulled only when the session is idle and a poll loop is running.
            if (kind != "idle" || pollJob?.isActive != true) return
            refreshMessages()
            refreshRequests()
            refreshTodos()
        } catch (_: Throwable) { }
    }

    suspend fun refreshTodos() {
        val current = currentSession ?: return
        val id = current.id ?: return
        try { todos = OcParse.todos(api.get("/session/$id/todo")) } catch (_: Throwable) { }
    }

    suspend fun searchFiles(query: String, limit: Int): List<FileHit> {
        if (query.isBlank()) return emptyList()
        return runCatching {
            // The query is URL-encoded; limit is passed as given.
            val q = URLEncoder.encode(query, "UTF-8")
            // Empty paths are dropped, and any failure, including a response that is not an array,
            // gives an empty list.
            OcParse.arr(api.get("/find/file?query=$q&limit=$limit"))?.let { paths ->
                (0 until paths.length()).mapNotNull { paths.optString(it).takeIf(String::isNotEmpty)?.let(::FileHit) }
            } ?: emptyList()
        }.getOrDefault(emptyList())
    }

    fun startPolling() {
        // Calling this again while a loop is active starts no second loop.
        if (pollJob?.isActive == true) return
        // The loop ends when status turns idle, and refreshStatus swallows its own errors, so a
        // failed request just retries next tick.
        pollJob = scope.launch { pollWhileBusy() }
    }

    fun runCommand(name: String, arguments: String) {
        scope.launch {
            // Without an open session the user gets a toast and nothing is sent.
            val current = currentSession ?: run { toast = "Открой сессию"; return@launch }
            val sessionId = current.id ?: return@launch
            try {
                // The post runs on the IO dispatcher; the toast and refreshes follow only when it
                // returns without throwing.
                withContext(Dispatchers.IO) { api.post("/session/$sessionId/command", JSONObject().put("command", name).put("arguments", arguments).toString()) }
                toast = "/$name отправлена"
                refreshStatus(); startPolling()
                refreshAll()
            } catch (err: Throwable) { fail(err) }
        }
    }

    fun selectSession(session: OcSession) {
        // Picking the session already open does nothing, so its state is not cleared.
        if (currentSession?.id == session.id) return
        currentSession = session
        messages = emptyList()
        todos = emptyList()
        diffs = emptyList()
        permissions = emptyList()
        questions = emptyList()
        // Status starts idle for the new session; the refresh below sets busy again from its
        // messages.
        status = "idle"
        selectedModel = null
        selectedAgent = null
        // Show the session's model from the cached list before the refresh.
        applyModelFromSession(session)
        touch()
        // The reload runs on scope after the fields are cleared, so the screen first shows the
        // emptied session.
        scope.launch { refreshAll() }
    }

    fun sendPrompt(text: String, attachments: List<Attach>) {
        // A prompt needs text or at least one attachment.
        if (text.isBlank() && attachments.isEmpty()) return
        scope.launch {
            try {
                val current = ensureSession() ?: return@launch
                val sessionId = current.id ?: return@launch
                // Busy is set before the request so the screen reacts at once; the catch sets it
                // back to idle on failure.
                status = "busy"
                // A slash-command goes to the command route; attachments follow as a separate prompt.
                if (text.startsWith("/")) {
                    val invocation = text.drop(1)
                    val separator = invocation.indexOfFirst(Char::isWhitespace)
                    // For "/review src main" the name is "review" and the arguments "src main";
                    // "/build" alone gives name "build" and empty arguments.
                    val name = (if (separator < 0) invocation else invocation.take(separator)).trim()
                    val args = if (separator < 0) "" else invocation.drop(separator + 1).trimStart()
                    withContext(Dispatchers.IO) {
                        api.post("/session/$sessionId/command", JSONObject().put("command", name).put("arguments", args).toString())
                    }
                    // Attachments cannot ride on the command, so they go as a separate prompt with
                    // empty text.
                    if (attachments.isNotEmpty()) api.promptAsync(sessionId, text = "", model = selectedModel, agent = selectedAgent, modelRef = selectedModel?.reference, attachments = attachments)
                } else {
                    api.promptAsync(sessionId, text, selectedModel, selectedAgent, selectedModel?.reference, attachments)
                }
                // Pull the user message and busy state right away; polling brings the status back to
                // idle even when no event stream is open.
                refreshStatus(); startPolling(); refreshAll()
            } catch (err: Throwable) {
                status = "idle"
                fail(err)
            }
        }
    }


    // The chat screen's actions: each one runs its request on the store's scope for the open
    // session, and does nothing without one.
    internal fun forCurrent(action: suspend (OcSession) -> Unit) {
        // The session is read when the action is called, so the action keeps working on it even if
        // another session is selected before it runs.
        val session = currentSession ?: return
        scope.launch { action(session) }
    }

    fun refresh() { scope.launch { refreshAll() } }

    fun createSession() { scope.launch { runCreateSession() } }

    fun revert(messageId: String) = forCurrent { revert(it, messageId) }

    /** Undo reverts the last user message. */
    fun undo() { messages.lastOrNull { it.role == "user" }?.let { revert(it.id) } }

    fun renameSession(title: String) = forCurrent { RenameSessionLambda(this, it, title).invoke() }

    /**
     * The default targets the open session; with none, nothing is deleted.
     */
    fun deleteSession(session: OcSession? = currentSession) { if (session != null) scope.launch { runDeleteSession(session) } }
}

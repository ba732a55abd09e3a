/*
 * Plain stand-in for the OpenCode-style AI coding agent server that the PC agent proxies under
 * `/oc`. The real server is a host program on the PC and is not rebuilt: this one keeps sessions,
 * messages, todos, diffs and permission/question requests in memory, answers each prompt with an
 * echo written part by part on the `/oc/event` stream, and records what the app sent. Shapes are
 * the real server's: events are `{"type", "properties"}`, errors `{name, data: {message}}`.
 * Markers in a prompt's text: "ошибка" makes the reply fail (session.error); "разрешение" makes
 * it ask a bash permission first, "вопрос" a question first, and wait for the app's answer.
 */
package ru.melnera.stubs

import io.javalin.Javalin
import io.javalin.http.BadRequestResponse
import io.javalin.http.Context
import io.javalin.http.NotFoundResponse
import io.javalin.http.sse.SseClient
import java.io.File
import java.time.Instant
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps every session's state in maps shared by the Javalin handlers and one single-thread worker,
 * and guards them with one lock. `turn` stores the user's message under the lock and queues
 * `write`. `write` builds the assistant reply one `step` at a time, sleeping `stepMs` between
 * steps. Each step runs only while `writing[sid]` still holds that reply, so an abort or a session
 * delete ends it at the next step. `ask` polls `answers` step by step until `/permission` or
 * `/question` reply handlers fill in the request's id. `emit` is called with the lock held, so
 * `events` and the streams see changes in the order they happen.
 */
class OpenCodeStub {
    /** A message as `GET /session/{id}/message` lists it: `{info, parts}`. */
    class Message(val info: JSONObject, val parts: MutableList<JSONObject> = CopyOnWriteArrayList()) {
        val id: String get() = info.getString("id")
        val text get() = parts.filter { it.optString("type") == "text" }.joinToString("") { it.optString("text") }
        fun json() = JSONObject().put("info", info).put("parts", JSONArray(parts))
    }
    /** A prompt's body: `{parts, model, agent, ...}`; its text parts joined, and its file parts. */
    data class Prompt(val sessionId: String, val body: JSONObject) {
        val parts get() = body.optJSONArray("parts").let { a -> (0 until (a?.length() ?: 0)).map { a!!.getJSONObject(it) } }
        val text get() = parts.filter { it.optString("type") == "text" }.joinToString("") { it.optString("text") }
        val files get() = parts.filter { it.optString("type") == "file" }
    }
    data class Ran(val sessionId: String, val command: String, val arguments: String, val body: JSONObject)

    val sessions = ConcurrentHashMap<String, JSONObject>()
    val messages = ConcurrentHashMap<String, MutableList<Message>>()
    /** What the app sent: prompts by `prompt_async`, commands by `/command` and `/init`, the session id of each abort. */
    val prompts = CopyOnWriteArrayList<Prompt>()
    val commands = CopyOnWriteArrayList<Ran>()
    val aborts = CopyOnWriteArrayList<String>()
    val todos = ConcurrentHashMap<String, JSONArray>()
    /** File changes per session, each with the id of the assistant message that made it. */
    val diffs = ConcurrentHashMap<String, MutableList<Pair<String, JSONObject>>>()
    val permissions = CopyOnWriteArrayList<JSONObject>()
    val questions = CopyOnWriteArrayList<JSONObject>()
    /** Replies by request id: "once"/"always"/"reject" for permissions, the answers array or "reject" for questions. */
    val answers = ConcurrentHashMap<String, Any>()
    /** The project's files for `/find/file`; every event sent, in order; the pause between the steps of a reply; whether `/oc/event` keeps a stream open (off, it closes each one at once). */
    val files = CopyOnWriteArrayList(listOf("README.md", "pom.xml", "src/main/kotlin/App.kt", "src/main/kotlin/Server.kt", "src/test/kotlin/AppTest.kt"))
    /** A folder on the same PC whose files belong to the project too (the agent's shared folder), found along with [files]. */
    @Volatile var folder: File? = null
    val events = CopyOnWriteArrayList<JSONObject>()
    @Volatile var stepMs = 60L
    @Volatile var streams = true

    private val status = ConcurrentHashMap<String, String>()
    private val writing = ConcurrentHashMap<String, Message>()
    private val tasks = HashMap<String, JSONObject>()
    private val clients = CopyOnWriteArrayList<SseClient>()
    private val lock = Any()
    private val worker = ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, LinkedBlockingQueue()) { Thread(it, "opencode-stub").apply { isDaemon = true } }
        .apply { allowCoreThreadTimeOut(true) }
    private var counter = 0L
    private var clock = 0L

    fun register(server: Javalin) {
        server.sse("/oc/event") { client ->
            if (!streams) { client.close(); return@sse }
            client.keepAlive()
            // A comment every 10 s keeps an idle stream open; throwing once the client is gone ends the repeats.
            val beat = ticker.scheduleAtFixedRate({ locked { check(!client.terminated()); runCatching { client.sendComment("heartbeat") } } }, 10, 10, TimeUnit.SECONDS)
            client.onClose { clients.remove(client); beat.cancel(false) }
            locked { client.sendEvent(JSONObject().put("type", "server.connected").put("properties", JSONObject()).toString()); clients.add(client) }
        }
        server.get("/oc/session") { ctx -> ctx.ok(locked { JSONArray(sessions.values.sortedByDescending { it.getJSONObject("time").getLong("updated") }) }) }
        server.post("/oc/session") { ctx ->
            val body = ctx.bodyJson()
            ctx.ok(locked { newSession(body.optString("title").ifEmpty { "New session - " + Instant.now() }, body) })
        }
        server.patch("/oc/session/{id}") { ctx ->
            val title = ctx.bodyJson().optString("title")
            ctx.ok(locked { session(ctx).also { if (title.isNotEmpty()) it.put("title", title); updated(it) } })
        }
        server.delete("/oc/session/{id}") { ctx ->
            ctx.ok(locked {
                val s = session(ctx); val id = s.getString("id")
                listOf(writing, status, sessions, messages, todos, diffs).forEach { it.remove(id) }
                listOf(permissions, questions).forEach { l -> l.removeIf { it.optString("sessionID") == id } }
                emit("session.deleted", JSONObject().put("info", s)); true
            })
        }
        server.get("/oc/session/status") { ctx -> ctx.ok(JSONObject().apply { status.forEach { (id, type) -> put(id, JSONObject().put("type", type)) } }) }
        server.get("/oc/session/{id}/message") { ctx -> ctx.ok(locked { JSONArray(visible(session(ctx).getString("id")).map { it.json() }) }) }
        server.get("/oc/session/{id}/todo") { ctx -> ctx.ok(locked { todos[session(ctx).getString("id")] ?: JSONArray() }) }
        server.get("/oc/session/{id}/diff") { ctx -> ctx.ok(locked { diffOf(session(ctx).getString("id")) }) }
        server.post("/oc/session/{id}/prompt_async") { ctx ->
            val body = ctx.bodyJson()
            turn(ctx, body, { prompts.add(Prompt(it, body)) }) { echo(it) }
            ctx.status(204)
        }
        server.post("/oc/session/{id}/command") { ctx ->
            val body = ctx.bodyJson()
            val name = body.optString("command"); val args = body.optString("arguments")
            if (COMMANDS.none { it.first == name }) throw BadRequestResponse("Command not found: /$name")
            val said = JSONObject(body.toString()).put("parts", textParts("/$name $args".trim()))
            val reply = turn(ctx, said, { commands.add(Ran(it, name, args, body)) }, if (name == "init") "AGENTS.md" else null) { "Команда /$name выполнена: $args" }
            val done = reply.get()
            ctx.ok(locked { done.json() })
        }
        server.post("/oc/session/{id}/init") { ctx ->
            val body = ctx.bodyJson()
            val said = JSONObject().put("messageID", body.optString("messageID")).put("model", body).put("parts", textParts("/init"))
            turn(ctx, said, { commands.add(Ran(it, "init", "", body)) }, "AGENTS.md") { "Создан **AGENTS.md** с описанием проекта." }
            ctx.ok(true)
        }
        server.post("/oc/session/{id}/summarize") { ctx ->
            val said = JSONObject().put("model", ctx.bodyJson()).put("parts", JSONArray().put(JSONObject().put("type", "compaction").put("auto", false)))
            turn(ctx, said, summary = true) { u ->
                "Сводка разговора:\n" + list(u.info.getString("sessionID")).filter { it.info.optString("role") == "user" && it.text.isNotBlank() }
                    .joinToString("") { "\n- " + it.text }
            }
            ctx.ok(true)
        }
        server.post("/oc/session/{id}/abort") { ctx ->
            ctx.ok(locked {
                val sid = session(ctx).getString("id")
                aborts.add(sid)
                writing.remove(sid)?.let { a -> finish(sid, a, error("MessageAbortedError", "The operation was aborted.")) }
                if (status.containsKey(sid)) idle(sid)
                true
            })
        }
        server.post("/oc/session/{id}/fork") { ctx ->
            val upTo = ctx.bodyJson().optString("messageID")
            ctx.ok(locked {
                val from = session(ctx)
                val copy = newSession(from.getString("title") + " (fork #1)", from); val sid = copy.getString("id")
                visible(from.getString("id")).takeWhile { it.id != upTo }.forEach { m ->
                    val mid = id("msg")
                    list(sid).add(Message(JSONObject(m.info.toString()).put("id", mid).put("sessionID", sid),
                        m.parts.mapTo(CopyOnWriteArrayList()) { JSONObject(it.toString()).put("id", id("prt")).put("sessionID", sid).put("messageID", mid) }))
                }
                copy
            })
        }
        server.post("/oc/session/{id}/share") { ctx ->
            ctx.ok(locked { session(ctx).also { it.put("share", JSONObject().put("url", "https://opncd.ai/share/" + it.getString("id").removePrefix("ses_"))); updated(it) } })
        }
        server.post("/oc/session/{id}/revert") { ctx ->
            val mid = ctx.bodyJson().optString("messageID")
            ctx.ok(locked {
                val s = session(ctx)
                if (list(s.getString("id")).none { it.id == mid }) throw BadRequestResponse("Message not found: $mid")
                s.put("revert", JSONObject().put("messageID", mid)).also(::updated)
            })
        }
        server.post("/oc/session/{id}/unrevert") { ctx -> ctx.ok(locked { session(ctx).also { it.remove("revert"); updated(it) } }) }
        server.get("/oc/config/providers") { ctx ->
            val providers = JSONArray(PROVIDERS.map { (id, name, models) ->
                JSONObject().put("id", id).put("name", name).put("models", JSONObject().apply {
                    models.forEach { (mid, mname, st) -> put(mid, JSONObject().put("id", mid).put("name", mname).put("status", st)) }
                })
            })
            ctx.ok(JSONObject().put("providers", providers).put("default", JSONObject().put("anthropic", "claude-sonnet-4")))
        }
        server.get("/oc/agent") { ctx -> ctx.ok(JSONArray(AGENTS.map { (n, d, m) -> JSONObject().put("name", n).put("description", d).put("mode", m) })) }
        server.get("/oc/command") { ctx -> ctx.ok(JSONArray(COMMANDS.map { (n, d, t) -> JSONObject().put("name", n).put("description", d).put("template", t) })) }
        server.get("/oc/find/file") { ctx ->
            val q = ctx.queryParam("query").orEmpty().lowercase()
            val inFolder = folder?.let { root -> root.walk().filter { it.isFile }.map { it.relativeTo(root).invariantSeparatorsPath }.toList() }.orEmpty()
            ctx.ok(JSONArray((files + inFolder).filter { q in it.lowercase() }.take(ctx.queryParam("limit")?.toIntOrNull() ?: 100)))
        }
        server.get("/oc/permission") { ctx -> ctx.ok(locked { JSONArray(permissions) }) }
        server.post("/oc/permission/{id}/reply") { ctx -> answer(ctx, permissions, "permission.replied", "reply") }
        server.get("/oc/question") { ctx -> ctx.ok(locked { JSONArray(questions) }) }
        server.post("/oc/question/{id}/reply") { ctx -> answer(ctx, questions, "question.replied", "answers") }
        server.post("/oc/question/{id}/reject") { ctx -> answer(ctx, questions, "question.rejected", null) }
    }

    /** Stores the user's message now (after [record] with the session id); the worker then writes the answer. */
    private fun turn(ctx: Context, body: JSONObject, record: (String) -> Unit = {}, edit: String? = null, summary: Boolean = false,
                     answer: (Message) -> String): Future<Message> {
        val user = locked { val sid = session(ctx).getString("id"); record(sid); userMessage(sid, body) }
        return worker.submit(Callable { write(user.info.getString("sessionID"), user, answer(user), edit, summary) })
    }

    /** The assistant's answer to [user]: written step by step, ending finished, failed or aborted. */
    private fun write(sid: String, user: Message, answer: String, edit: String? = null, summary: Boolean = false): Message {
        val model = user.info.getJSONObject("model"); val agent = user.info.getString("agent")
        // Cost stays 0.0 and input tokens are the user's text length, unlike the real server,
        // which fills usage and cost from the model provider's response.
        val a = Message(JSONObject().put("id", id("msg")).put("sessionID", sid).put("role", "assistant").put("parentID", user.id)
            .put("providerID", model.optString("providerID")).put("modelID", model.optString("modelID")).put("mode", agent).put("agent", agent)
            .put("path", JSONObject().put("cwd", DIR).put("root", DIR)).put("cost", 0.0)
            .put("tokens", JSONObject().put("input", user.text.length).put("output", 0).put("reasoning", 0).put("cache", JSONObject().put("read", 0).put("write", 0)))
            .apply { if (summary) put("summary", true) })
        locked {
            if (!sessions.containsKey(sid)) return a
            a.info.put("time", JSONObject().put("created", now()))
            busy(sid); writing[sid] = a; list(sid).add(a)
            emit("message.updated", JSONObject().put("info", a.info))
        }
        val lower = user.text.lowercase()
        if (!step(sid, a) { addPart(a, part(a, "reasoning").put("text", "Разбираю запрос…")) }) return a
        if ("ошибка" in lower) {
            step(sid, a) { finish(sid, a, error("APIError", "Модель вернула ошибку: запрос содержит «ошибка»")) }
            return a
        }
        var said = ""
        if ("разрешение" in lower) {
            val request = JSONObject().put("id", id("per")).put("sessionID", sid).put("permission", "bash")
                .put("patterns", JSONArray().put("ls -la")).put("always", JSONArray().put("ls *")).put("metadata", JSONObject())
            val reply = ask(sid, a, "bash", JSONObject().put("command", "ls -la"), request, permissions, "permission.asked") ?: return a
            said += "\n- разрешение: $reply"
        }
        if ("вопрос" in lower) {
            val options = JSONArray().put(JSONObject().put("label", "Русский").put("description", "ответить по-русски"))
                .put(JSONObject().put("label", "English").put("description", "answer in English"))
            val checks = JSONArray().put(JSONObject().put("label", "Сборка").put("description", "собрать проект"))
                .put(JSONObject().put("label", "Стиль").put("description", "проверить стиль"))
            val asked = JSONArray().put(JSONObject().put("header", "Язык").put("question", "На каком языке ответить?")
                .put("options", options).put("multiple", false).put("custom", true))
                .put(JSONObject().put("header", "Проверки").put("question", "Что проверить?")
                .put("options", checks).put("multiple", true).put("custom", false))
            val request = JSONObject().put("id", id("que")).put("sessionID", sid).put("questions", asked)
            val reply = ask(sid, a, "question", JSONObject().put("questions", asked), request, questions, "question.asked") ?: return a
            said += "\n- ответ на вопрос: " + (if (reply is JSONArray) (0 until reply.length())
                .joinToString("; ") { reply.getJSONArray(it).join(", ").replace("\"", "") } else reply)
        }
        val text = part(a, "text")
        val words = (answer + said).split(" ")
        for (n in 1..words.size step 3) {
            if (!step(sid, a) { addPart(a, text.put("text", words.take(n + 2).joinToString(" "))) }) return a
        }
        if (edit != null && !step(sid, a) { writeFile(sid, a, edit, "# $edit\n\nСобрать: `mvn package`\nПроверить: `mvn test`\n") }) return a
        step(sid, a) { finish(sid, a, null) }
        return a
    }

    /** Adds a running tool part, asks [request] and waits for its reply; null when the reply was aborted. */
    private fun ask(sid: String, a: Message, tool: String, input: JSONObject, request: JSONObject, into: MutableList<JSONObject>, type: String): Any? {
        val call = part(a, "tool").put("tool", tool).put("callID", id("call"))
            .put("state", JSONObject().put("status", "running").put("input", input).put("title", tool))
        request.put("tool", JSONObject().put("messageID", a.id).put("callID", call.getString("callID")))
        if (!step(sid, a) { addPart(a, call); into.add(request); emit(type, request) }) return null
        val id = request.getString("id")
        while (!answers.containsKey(id)) if (!step(sid, a) {}) return null
        val reply = answers.getValue(id)
        val state = call.getJSONObject("state")
        if (reply == "reject") state.put("status", "error").put("error", "Пользователь отклонил запрос")
        else state.put("status", "completed").put("output", reply.toString())
        return if (step(sid, a) { addPart(a, call) }) reply else null
    }

    /** Waits a step, then runs [block] unless the reply was aborted or its session deleted. */
    private fun step(sid: String, a: Message, block: () -> Unit): Boolean {
        Thread.sleep(stepMs)
        return locked { (writing[sid] === a).also { if (it) block() } }
    }

    private fun finish(sid: String, a: Message, error: JSONObject?) {
        a.info.getJSONObject("time").put("completed", now())
        if (error != null) a.info.put("error", error) else a.info.put("finish", "stop")
        // Output tokens are the reply's text length divided by four, so a 120-character reply
        // gives 30, whereas the real server reports the provider's own count.
        a.info.getJSONObject("tokens").put("output", a.text.length / 4)
        emit("message.updated", JSONObject().put("info", a.info))
        tasks.remove(a.info.getString("parentID"))?.let { it.put("status", if (error == null) "completed" else "cancelled"); emitTodos(sid) }
        if (error != null && error.getString("name") != "MessageAbortedError") emit("session.error", JSONObject().put("sessionID", sid).put("error", error))
        if (writing[sid] === a) { writing.remove(sid); idle(sid) }
    }

    private fun writeFile(sid: String, a: Message, path: String, content: String) {
        val lines = content.lines().size
        addPart(a, part(a, "tool").put("tool", "write").put("callID", id("call")).put("state", JSONObject().put("status", "completed")
            .put("input", JSONObject().put("filePath", path).put("content", content)).put("output", "").put("title", path)))
        if (path !in files) files.add(path)
        diffs.getOrPut(sid) { CopyOnWriteArrayList() }.add(a.id to JSONObject().put("file", path).put("before", "").put("after", content)
            .put("additions", lines).put("deletions", 0).put("status", "added")
            .put("patch", "--- /dev/null\n+++ b/$path\n" + content.lines().joinToString("\n") { "+$it" }))
        emit("session.diff", JSONObject().put("sessionID", sid).put("diff", diffOf(sid)))
    }

    /** Stores the user's message from a prompt body `{parts, model, agent, messageID}`; clears a pending revert first. */
    private fun userMessage(sid: String, body: JSONObject): Message {
        val s = sessions.getValue(sid)
        (s.remove("revert") as JSONObject?)?.let { r ->
            val dropped = list(sid).dropWhile { it.id != r.optString("messageID") }.map { it.id }.toSet()
            list(sid).removeIf { it.id in dropped }; diffs[sid]?.removeIf { it.first in dropped }
        }
        val model = when (val m = body.opt("model")) {
            is String -> JSONObject().put("providerID", m.substringBefore('/')).put("modelID", m.substringAfter('/'))
            is JSONObject -> JSONObject().put("providerID", m.optString("providerID")).put("modelID", m.optString("modelID").ifEmpty { m.optString("id") })
            else -> s.optJSONObject("model")?.let { JSONObject().put("providerID", it.optString("providerID")).put("modelID", it.optString("id")) }
        }?.takeIf { it.optString("providerID").isNotEmpty() } ?: JSONObject().put("providerID", "anthropic").put("modelID", "claude-sonnet-4")
        val agent = body.optString("agent").ifEmpty { s.optString("agent").ifEmpty { "build" } }
        val u = Message(JSONObject().put("id", body.optString("messageID").ifEmpty { id("msg") }).put("sessionID", sid).put("role", "user")
            .put("time", JSONObject().put("created", now())).put("agent", agent).put("model", model))
        val parts = body.optJSONArray("parts") ?: JSONArray()
        for (i in 0 until parts.length()) u.parts.add(JSONObject(parts.getJSONObject(i).toString()).put("id", id("prt")).put("sessionID", sid).put("messageID", u.id))
        list(sid).add(u)
        s.put("agent", agent).put("model", JSONObject().put("providerID", model.getString("providerID")).put("id", model.getString("modelID")))
        updated(s)
        emit("message.updated", JSONObject().put("info", u.info))
        u.parts.forEach { emit("message.part.updated", JSONObject().put("part", it)) }
        val task = JSONObject().put("id", id("todo")).put("content", "Ответить: " + u.text.ifBlank { "(вложения)" }.take(40)).put("status", "in_progress").put("priority", "high")
        tasks[u.id] = task; todos.getOrPut(sid) { JSONArray() }.put(task); emitTodos(sid)
        busy(sid)
        return u
    }

    private fun echo(user: Message): String {
        val attached = user.parts.filter { it.optString("type") == "file" }
        return "Эхо: **${user.text.ifBlank { "(без текста)" }}**\n\n- символов: ${user.text.length}\n- вложений: ${attached.size}" +
            attached.joinToString("") { "\n- файл `${it.optString("filename")}` (${it.optString("mime")})" }
    }

    private fun answer(ctx: Context, pending: MutableList<JSONObject>, type: String, key: String?) {
        val id = ctx.pathParam("id"); val body = ctx.bodyJson()
        ctx.ok(locked {
            val request = pending.firstOrNull { it.getString("id") == id } ?: throw NotFoundResponse("Request not found: $id")
            val reply = key?.let { body.opt(it) } ?: "reject"
            answers[id] = reply; pending.remove(request)
            emit(type, JSONObject().put("sessionID", request.getString("sessionID")).put("requestID", id).apply { key?.let { put(it, reply) } })
            true
        })
    }

    private fun newSession(title: String, from: JSONObject): JSONObject {
        val t = now()
        // Every session reports the fixed `DIR`, project `prj_stub` and version `stub`, where the
        // real server reports its actual working directory, project and running version.
        val s = JSONObject().put("id", id("ses")).put("projectID", "prj_stub").put("directory", DIR).put("title", title).put("version", "stub")
            .put("time", JSONObject().put("created", t).put("updated", t))
        listOf("agent", "model").forEach { k -> from.opt(k)?.takeIf { it != "" }?.let { s.put(k, it) } }
        sessions[s.getString("id")] = s
        emit("session.created", JSONObject().put("info", s))
        return s
    }

    private fun session(ctx: Context) = sessions[ctx.pathParam("id")] ?: throw NotFoundResponse("Session not found: " + ctx.pathParam("id"))
    private fun list(sid: String) = messages.getOrPut(sid) { CopyOnWriteArrayList() }
    /** The messages before a revert point, if any; the diff made by them. */
    private fun visible(sid: String) = sessions[sid]?.optJSONObject("revert")?.optString("messageID").let { cut -> list(sid).takeWhile { it.id != cut } }
    private fun diffOf(sid: String) = visible(sid).map { it.id }.toSet().let { shown -> JSONArray(diffs[sid].orEmpty().filter { it.first in shown }.map { it.second }) }
    private fun updated(s: JSONObject) { s.getJSONObject("time").put("updated", now()); emit("session.updated", JSONObject().put("info", s)) }
    private fun busy(sid: String) { if (status.put(sid, "busy") == null) emit("session.status", JSONObject().put("sessionID", sid).put("status", JSONObject().put("type", "busy"))) }
    private fun idle(sid: String) {
        status.remove(sid)
        emit("session.status", JSONObject().put("sessionID", sid).put("status", JSONObject().put("type", "idle")))
        emit("session.idle", JSONObject().put("sessionID", sid))
    }
    private fun emitTodos(sid: String) = emit("todo.updated", JSONObject().put("sessionID", sid).put("todos", todos[sid] ?: JSONArray()))
    private fun addPart(a: Message, p: JSONObject) {
        if (a.parts.none { it === p }) a.parts.add(p)
        emit("message.part.updated", JSONObject().put("part", p))
    }
    private fun part(a: Message, type: String) = JSONObject().put("id", id("prt")).put("sessionID", a.info.getString("sessionID")).put("messageID", a.id).put("type", type)
    private fun textParts(text: String) = JSONArray().put(JSONObject().put("type", "text").put("text", text))
    private fun error(name: String, message: String) = JSONObject().put("name", name).put("data", JSONObject().put("message", message))

    /** Sends `{"type", "properties"}` to every open stream; called with the lock held, so events keep their order. */
    private fun emit(type: String, properties: JSONObject) {
        val data = JSONObject().put("type", type).put("properties", properties).toString()
        events.add(JSONObject(data))
        clients.forEach { c -> if (c.terminated()) clients.remove(c) else runCatching { c.sendEvent(data) }.onFailure { clients.remove(c) } }
    }

    private fun id(prefix: String) = locked { "${prefix}_" + (++counter).toString().padStart(6, '0') }
    private fun now() = locked { maxOf(System.currentTimeMillis(), clock + 1).also { clock = it } }
    private inline fun <T> locked(block: () -> T): T = synchronized(lock, block)
    private fun Context.bodyJson(): JSONObject = JSONObject(body().ifBlank { "{}" })
    private fun Context.ok(v: Any) { contentType("application/json"); result(v.toString()) }

    companion object {
        const val DIR = "C:\\Projects\\demo"
        private val ticker = Executors.newSingleThreadScheduledExecutor { Thread(it, "opencode-stub-heartbeat").apply { isDaemon = true } }
        val PROVIDERS = listOf(
            Triple("anthropic", "Anthropic", listOf(Triple("claude-sonnet-4", "Claude Sonnet 4", "active"), Triple("claude-opus-4", "Claude Opus 4", "active"))),
            Triple("openai", "OpenAI", listOf(Triple("gpt-5", "GPT-5", "active"), Triple("gpt-4", "GPT-4", "deprecated"))),
        )
        val AGENTS = listOf(Triple("build", "Пишет и правит код", "primary"), Triple("plan", "Только планирует, без правок", "primary"),
            Triple("general", "Помощник для подзадач", "subagent"))
        val COMMANDS = listOf(Triple("init", "Создать AGENTS.md", "Изучи проект и опиши его в AGENTS.md"),
            Triple("review", "Проверить изменения", "Проверь изменения в \$ARGUMENTS"), Triple("test", "Запустить тесты", "Запусти тесты проекта"))
    }
}

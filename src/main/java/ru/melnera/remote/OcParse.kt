package ru.melnera.remote

import org.json.JSONArray
import org.json.JSONObject

object OcParse {
    /**
     * Catches Throwable, so any parse failure becomes null, which every caller turns into an empty
     * list.
     */
    fun arr(s: String): JSONArray? = try { JSONArray(s) } catch (t: Throwable) { null }

    /**
     * Builds a UiMessage from an "info" object whose parts are already parsed. The model becomes
     * "provider/model" only when both ids are present: "a" and "b" give "a/b", and anything else
     * gives an empty string.
     */
    fun messageFrom(obj: JSONObject, parts: List<UiPart>): UiMessage {
        val time = obj.optJSONObject("time")
        val pid = obj.optString("providerID"); val mid = obj.optString("modelID")
        // Ошибка хода: {name,data:{message}}.
        val error = obj.optJSONObject("error")?.let { e ->
            e.optJSONObject("data")?.optString("message")
                ?.ifEmpty { null } ?: e.optString("name", "ошибка")
        }
        // The completed time is null unless the key exists with a non-null value, so an unfinished
        // message keeps null rather than 0.
        return UiMessage(
            obj.optString("id"),
            obj.optString("role", "assistant"),
            time?.optLong("created") ?: 0L,
            parts,
            error,
            if (pid.isNotEmpty() && mid.isNotEmpty()) "$pid/$mid" else "",
            obj.optDouble("cost", 0.0),
            time?.takeIf { it.has("completed") && !it.isNull("completed") }
                ?.optLong("completed"),
            obj.optString("finish"),
        )
    }

    /**
     * Maps a part by its "type" into a flat UiPart, and which fields are filled depends on the
     * kind. Unknown types become "other", with the type name kept in title.
     */
    fun parsePart(obj: JSONObject): UiPart {
        val id = obj.optString("id")
        return when (obj.optString("type")) {
            "text" -> UiPart(id, "text", text = obj.optString("text"))
            "reasoning" -> UiPart(id, "reasoning", text = obj.optString("text"))
            "tool" -> {
                // A tool part keeps its details under "state", and without it every state field is
                // an empty string. The input object is pretty-printed with an indent of 2.
                val st = obj.optJSONObject("state")
                UiPart(
                    id, "tool",
                    tool = obj.optString("tool"),
                    title = st?.optString("title") ?: "",
                    status = st?.optString("status") ?: "",
                    input = st?.optJSONObject("input")?.toString(2) ?: "",
                    output = st?.optString("output") ?: "",
                    error = st?.optString("error") ?: "",
                )
            }
            "patch" -> UiPart(
                id, "patch",
                files = obj.optJSONArray("files")
                    ?.let { a -> (0 until a.length()).map { a.optString(it) } } ?: emptyList(),
            )
            // Приложенный файл: имя либо хвост url.
            "file" -> UiPart(
                id, "file",
                filename = obj.optString("filename").ifEmpty { obj.optString("url").takeLast(40) },
                url = obj.optString("url"),
            )
            else -> UiPart(id, "other", title = obj.optString("type"))
        }
    }

    /**
     * Expects an array of {info, parts} objects. Entries without an info object or with an empty
     * id are skipped. A missing parts array yields a message with no parts, and non-object parts
     * are dropped.
     */
    fun messages(s: String): List<UiMessage> {
        val a = arr(s) ?: return emptyList()
        return (0 until a.length()).mapNotNull { i ->
            val m = a.optJSONObject(i) ?: return@mapNotNull null
            val info = m.optJSONObject("info") ?: return@mapNotNull null
            val id = info.optString("id"); if (id.isEmpty()) return@mapNotNull null
            val pa = m.optJSONArray("parts") ?: JSONArray()
            messageFrom(info, (0 until pa.length()).mapNotNull { j ->
                pa.optJSONObject(j)?.let { parsePart(it) }
            })
        }
    }

    /**
     * Flattens each provider's "models" map into one list. The provider name falls back to its id,
     * and the model id and name fall back to the map key. Models whose status is not "active" are
     * skipped, while a missing status counts as active.
     */
    fun models(s: String): List<ModelInfo> {
        // Unlike arr, this root must be an object, and invalid JSON also gives an empty list.
        val root = try { JSONObject(s) } catch (t: Throwable) { return emptyList() }
        val providers = root.optJSONArray("providers") ?: return emptyList()
        val out = mutableListOf<ModelInfo>()
        for (i in 0 until providers.length()) {
            val p = providers.optJSONObject(i) ?: continue
            val pid = p.optString("id"); val pname = p.optString("name").ifEmpty { pid }
            val ms = p.optJSONObject("models") ?: continue
            val it = ms.keys()
            while (it.hasNext()) {
                val key = it.next()
                val m = ms.optJSONObject(key) ?: continue
                if (m.optString("status", "active") != "active") continue
                out.add(ModelInfo(pid, pname, m.optString("id", key), m.optString("name").ifEmpty { key }))
            }
        }
        return out
    }

    /**
     * Wraps one session object in brackets so the array parser can handle it. It returns null when
     * the object has no id, is not an object, or the text is invalid.
     */
    fun session(s: String): OcSession? = sessions("[$s]").firstOrNull()

    /**
     * Sessions without an id are dropped and the title falls back to the id. The result is sorted
     * by updated, newest first, so missing times count as 0 and end up last.
     */
    fun sessions(s: String): List<OcSession> {
        val a = arr(s) ?: return emptyList()
        return (0 until a.length()).mapNotNull { i ->
            val o = a.optJSONObject(i) ?: return@mapNotNull null
            val id = o.optString("id"); if (id.isEmpty()) return@mapNotNull null
            val t = o.optJSONObject("time"); val m = o.optJSONObject("model")
            OcSession(
                id, o.optString("title").ifEmpty { id }, t?.optLong("updated") ?: 0L,
                o.optString("directory"), m?.let {
                    // Here the model id is read from "id", not from "modelID" as in messageFrom.
                    val pid = it.optString("providerID"); val mid = it.optString("id")
                    if (pid.isNotEmpty() && mid.isNotEmpty()) "$pid/$mid" else ""
                } ?: "", o.optString("agent"),
            )
        }.sortedByDescending { it.updated }
    }

    fun todos(s: String): List<TodoItem> {
        val a = arr(s) ?: return emptyList()
        return (0 until a.length()).mapNotNull { i ->
            val o = a.optJSONObject(i) ?: return@mapNotNull null
            TodoItem(o.optString("content"), o.optString("status"), o.optString("priority"))
        }
    }

    fun commands(s: String): List<CommandInfo> {
        val a = arr(s) ?: return emptyList()
        return (0 until a.length()).mapNotNull { i ->
            val o = a.optJSONObject(i) ?: return@mapNotNull null
            val n = o.optString("name"); if (n.isEmpty()) return@mapNotNull null
            // The third field is true only when the template contains the literal text $ARGUMENTS.
            CommandInfo(n, o.optString("description"), "\$ARGUMENTS" in o.optString("template"))
        }
    }

    fun agents(s: String): List<AgentInfo> {
        val a = arr(s) ?: return emptyList()
        return (0 until a.length()).mapNotNull { i ->
            val o = a.optJSONObject(i) ?: return@mapNotNull null
            val n = o.optString("name"); if (n.isEmpty()) return@mapNotNull null
            // The mode defaults to "primary" only when the key is absent.
            AgentInfo(n, o.optString("description"), o.optString("mode", "primary"))
        }
    }

    fun diffs(s: String): List<FileDiffInfo> {
        val a = arr(s) ?: return emptyList()
        return (0 until a.length()).mapNotNull { i ->
            val o = a.optJSONObject(i) ?: return@mapNotNull null
            // The file name comes from "file" and falls back to "path", and addition and deletion
            // counts default to 0.
            val f = o.optString("file").ifEmpty { o.optString("path") }
            FileDiffInfo(o.optInt("additions"), o.optInt("deletions"), f, o.optString("status"), o.optString("patch"))
        }
    }

    /**
     * Parses three levels: requests, each with questions, each with options. Requests without an
     * id are dropped, as are non-object questions and options, and both flags default to false.
     */
    fun questions(s: String): List<OcQuestion> {
        val a = arr(s) ?: return emptyList()
        return (0 until a.length()).mapNotNull { i ->
            val o = a.optJSONObject(i) ?: return@mapNotNull null
            val id = o.optString("id"); if (id.isEmpty()) return@mapNotNull null
            val qs = o.optJSONArray("questions") ?: JSONArray()
            OcQuestion(
                id, o.optString("sessionID"),
                (0 until qs.length()).mapNotNull { j ->
                    val q = qs.optJSONObject(j) ?: return@mapNotNull null
                    val opts = q.optJSONArray("options") ?: JSONArray()
                    QuestionInfo(
                        q.optString("header"), q.optString("question"),
                        (0 until opts.length()).mapNotNull { k ->
                            opts.optJSONObject(k)?.let { o -> QuestionOption(o.optString("label"), o.optString("description")) }
                        }, q.optBoolean("multiple"), q.optBoolean("custom"),
                    )
                },
            )
        }
    }

    /**
     * A null array gives an empty list, and empty strings are dropped, so ["a", "", "b"] yields
     * [a, b].
     */
    fun toStringList(a: JSONArray?): List<String> {
        if (a == null) return emptyList()
        return (0 until a.length()).mapNotNull { j -> a.optString(j).takeIf { it.isNotEmpty() } }
    }

    fun permissions(s: String): List<OcPermission> {
        val a = arr(s) ?: return emptyList()
        return (0 until a.length()).mapNotNull { i ->
            val o = a.optJSONObject(i) ?: return@mapNotNull null
            val id = o.optString("id"); if (id.isEmpty()) return@mapNotNull null
            // An empty permission name is replaced by a fixed default label.
            OcPermission(
                id, o.optString("sessionID"), o.optString("permission").ifEmpty { "разрешение" },
                toStringList(o.optJSONArray("patterns")),
                toStringList(o.optJSONArray("always")),
            )
        }
    }
}

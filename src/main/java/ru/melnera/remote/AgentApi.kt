/*
 * Wraps the HTTP endpoints of an agent running on a PC: files, clipboard, windows, games, power, a
 * set-top box, stats and services. configure must run first, because it sets the shared base
 * address, PIN and HTTP client, and every request is built through url(). Each suspend method
 * moves to Dispatchers.IO and runs a blocking OkHttp call. The methods report failure in four
 * ways: data readers throw (through get or JSON parsing), commands return false, file transfers
 * return a Result, and game launch or stop returns a GameLaunchResult.
 */
package ru.melnera.remote

import java.io.IOException
import java.io.InputStream
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import org.json.JSONArray
import org.json.JSONObject

/**
 * HTTP-клиент к агенту на ПК. Все вызовы выполняются на IO-диспетчере; при TLS
 * используется клиент, построенный из базового с учётом фингерпринта.
 */
class AgentApi {
    /**
     * Media type for the empty "{}" bodies sent with POST commands.
     */
    private val json = "application/json; charset=utf-8".toMediaType()

    /**
     * Timeouts are 10 s to connect and 60 s to read or write; plain HTTP uses this client
     * directly, and the TLS client is built from it.
     */
    private val base: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * These fields are volatile so that a configure call on one thread is seen by requests running
     * on IO threads.
     */
    @Volatile private var client: OkHttpClient = base
    /**
     * Holds scheme, host and port with no trailing slash, because every path passed to url()
     * starts with "/"; it stays empty until configure is called.
     */
    @Volatile var root: String = ""
        private set
    @Volatile private var pin: String = ""

    /** Привязать к конкретному агенту: схема, хост:порт, PIN сопряжения и TLS-фингерпринт. */
    fun configure(port: Int, host: String, pin: String, fingerprint: String?, useTls: Boolean) {
        root = (if (useTls) "https" else "http") + "://$host:$port"
        this.pin = pin
        // With TLS, the client returned by client(base, fingerprint) replaces the current one;
        // without TLS, the base client is restored.
        client = if (useTls) client(base, fingerprint) else base
    }

    /**
     * Each value is URL-encoded as UTF-8, keys are not, and pin is always appended last; for
     * example, url("/files", "path" to "C:\\a b") gives root + "/files?path=C%3A%5Ca+b&pin="
     * followed by the PIN.
     */
    fun url(path: String, vararg q: Pair<String, String>): String {
        val qs = q.map { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
            .plus("pin=$pin").joinToString("&")
        return "$root$path?$qs"
    }

    /**
     * Runs a blocking call, so callers wrap it in withContext(Dispatchers.IO); network errors
     * propagate, and a non-2xx status throws an IOException with the first 120 characters of the
     * body.
     */
    private fun get(path: String, vararg q: Pair<String, String>): String {
        val req = Request.Builder().url(url(path, *q)).get().build()
        return client.newCall(req).execute().use { r ->
            val body = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw IOException("HTTP ${r.code}: ${body.take(120)}")
            body
        }
    }

    /**
     * Shared by launchGame and stopGame; okHttp is whether the HTTP status was successful.
     */
    private fun parseLaunch(body: String, okHttp: Boolean): GameLaunchResult {
        // A body that is not JSON gives a failed result whose error is the first 140 characters of
        // the body, or "Пустой ответ" if the body is blank.
        val json = try {
            JSONObject(body)
        } catch (e: Throwable) {
            return GameLaunchResult(false, body.take(140).ifBlank { "Пустой ответ" }, emptyList())
        }
        val steps = mutableListOf<String>()
        val arr = json.optJSONArray("steps") ?: JSONArray()
        // Array elements that are not objects are skipped.
        for (i in 0 until arr.length()) {
            arr.optJSONObject(i)?.let { s ->
                val name = s.optString("name")
                val detail = s.optString("detail")
                // For example, {"name":"copy","detail":"done"} gives "copy: done", and a blank
                // name leaves only the detail.
                steps.add(if (name.isNotBlank()) "$name: $detail" else detail)
            }
        }
        // ok is true only when the HTTP status succeeded and the JSON "ok" flag is true; a missing
        // flag falls back to okHttp. error is null when the key is missing, JSON null or blank.
        return GameLaunchResult(
            ok = okHttp && json.optBoolean("ok", okHttp),
            error = if (json.isNull("error")) null else json.optString("error").takeIf { it.isNotBlank() },
            steps = steps
        )
    }

    /**
     * A set value of 0 or more sends an absolute "set" and ignores delta; otherwise "delta" is
     * sent, and the default call sends delta=0. Missing volume or battery becomes -1.
     */
    suspend fun boxVolume(delta: Int = 0, set: Int = -1): BoxStatus = withContext(Dispatchers.IO) {
        val j = if (set >= 0) JSONObject(get("/box/volume", "set" to set.toString()))
        else JSONObject(get("/box/volume", "delta" to delta.toString()))
        BoxStatus(
            connected = j.optBoolean("connected", false),
            volume = j.optInt("volume", -1),
            foreground = j.optString("foreground"),
            deviceName = j.optString("deviceName"),
            battery = j.optInt("battery", -1)
        )
    }

    /**
     * Returns an empty string when "text" is missing; HTTP and JSON errors propagate.
     */
    suspend fun clipboard(): String = withContext(Dispatchers.IO) {
        JSONObject(get("/clipboard")).optString("text")
    }

    /** GET /files/download: отдаёт тело ответа в [sink], не буферизуя файл целиком в памяти. */
    suspend fun downloadTo(remotePath: String, sink: (InputStream) -> Unit): Result<Unit> =
        withContext(Dispatchers.IO) {
            // All errors, including HTTP failures and exceptions thrown by sink, come back as
            // Result.failure.
            runCatching {
                val req = Request.Builder().url(url("/files/download", "path" to remotePath)).get().build()
                client.newCall(req).execute().use { r ->
                    if (!r.isSuccessful) {
                        // The body is read into a string only on failure; a successful body is
                        // streamed.
                        val body = r.body?.string().orEmpty()
                        throw IOException("HTTP ${r.code}: ${body.take(140)}")
                    }
                    val body = r.body ?: throw IOException("Пустой ответ сервера")
                    // sink runs inside use, so the stream is valid only until sink returns, and
                    // the response is closed afterwards.
                    sink(body.source().inputStream())
                }
            }
        }

    /** POST /files/upload: тело берётся потоком и не буферизуется в памяти. */
    suspend fun uploadStream(
        directory: String, name: String, length: Long, open: () -> InputStream?
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Streams the body from open() in 64 KiB chunks instead of holding the file in memory.
            val body = object : RequestBody() {
                override fun contentType() = "application/octet-stream".toMediaType()
                // A negative length is reported as -1, meaning unknown, so OkHttp sends the body
                // with chunked transfer encoding.
                override fun contentLength() = if (length >= 0) length else -1L
                override fun writeTo(sink: BufferedSink) {
                    // open is called each time OkHttp writes the body, and a null stream fails the
                    // upload with an IOException.
                    open()?.use { input ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            // read returns -1 at end of stream; a 0 also stops the loop.
                            if (read <= 0) break
                            sink.write(buffer, 0, read)
                        }
                    } ?: throw IOException("Не удалось открыть файл")
                }
            }
            val req = Request.Builder()
                .url(url("/files/upload", "path" to directory, "name" to name)).post(body).build()
            client.newCall(req).execute().use { r ->
                if (!r.isSuccessful) {
                    val text = r.body?.string().orEmpty()
                    throw IOException("HTTP ${r.code}: ${text.take(140)}")
                }
            }
        }
    }

    /**
     * Any exception or non-2xx status gives false, so the caller cannot tell a network error from
     * a rejected request.
     */
    suspend fun activateWindow(handle: Long): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val req = Request.Builder()
                .url(url("/windows/activate", "handle" to handle.toString()))
                .post("{}".toRequestBody(json)).build()
            client.newCall(req).execute().use { it.isSuccessful }
        }.getOrDefault(false)
    }

    /**
     * Uses the same false-on-any-failure pattern as activateWindow.
     */
    suspend fun boxLaunch(target: String = "wink://tv/008"): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            // The target (an app's package, or by default the channel) is passed through unchanged.
            val req = Request.Builder().url(url("/box/launch", "target" to target))
                .post("{}".toRequestBody(json)).build()
            client.newCall(req).execute().use { it.isSuccessful }
        }.getOrDefault(false)
    }

    suspend fun boxReboot(): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val req = Request.Builder().url(url("/box/reboot")).post("{}".toRequestBody(json)).build()
            client.newCall(req).execute().use { it.isSuccessful }
        }.getOrDefault(false)
    }

    /**
     * Unlike the box commands, this throws on HTTP or JSON errors; missing volume or battery
     * becomes -1.
     */
    suspend fun boxStatus(): BoxStatus = withContext(Dispatchers.IO) {
        val j = JSONObject(get("/box/status"))
        BoxStatus(
            connected = j.optBoolean("connected", false),
            volume = j.optInt("volume", -1),
            foreground = j.optString("foreground"),
            deviceName = j.optString("deviceName"),
            battery = j.optInt("battery", -1)
        )
    }

    /**
     * A missing "devices" array gives an empty list, and missing numeric fields become 0.
     */
    suspend fun devices(): List<PairedDevice> = withContext(Dispatchers.IO) {
        val arr = JSONObject(get("/devices")).optJSONArray("devices") ?: JSONArray()
        buildList {
            for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { o ->
                add(PairedDevice(
                    id = o.optString("id"), name = o.optString("name"),
                    address = o.optString("address"), transport = o.optString("transport"),
                    firstSeen = o.optLong("firstSeen"), lastSeen = o.optLong("lastSeen"),
                    connections = o.optInt("connections"), online = o.optBoolean("online")
                ))
            }
        }
    }

    suspend fun games(): List<GameInfo> = withContext(Dispatchers.IO) {
        val arr = JSONObject(get("/games")).optJSONArray("games") ?: JSONArray()
        buildList {
            for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { o ->
                add(GameInfo(
                    id = o.optString("id"), title = o.optString("title"),
                    subtitle = o.optString("subtitle"), running = o.optBoolean("running")
                ))
            }
        }
    }

    /**
     * A non-2xx response is still parsed, so the agent's error and steps reach the caller;
     * exceptions become a failed result carrying the exception's message.
     */
    suspend fun launchGame(id: String): GameLaunchResult = withContext(Dispatchers.IO) {
        runCatching {
            // Для запуска — отдельный клиент с увеличенным таймаутом чтения (180 с).
            val longClient = client.newBuilder().readTimeout(180, TimeUnit.SECONDS).build()
            val req = Request.Builder().url(url("/games/launch", "id" to id))
                .post("{}".toRequestBody(json)).build()
            longClient.newCall(req).execute().use { r ->
                val body = r.body?.string().orEmpty()
                parseLaunch(body, r.isSuccessful)
            }
        }.getOrElse { GameLaunchResult(false, it.message, emptyList()) }
    }

    /**
     * Works like launchGame, through parseLaunch, with a 60-second read timeout.
     */
    suspend fun stopGame(id: String): GameLaunchResult = withContext(Dispatchers.IO) {
        runCatching {
            // Отдельный клиент с таймаутом чтения 60 с.
            val longClient = client.newBuilder().readTimeout(60, TimeUnit.SECONDS).build()
            val req = Request.Builder().url(url("/games/stop", "id" to id))
                .post("{}".toRequestBody(json)).build()
            longClient.newCall(req).execute().use { r ->
                val body = r.body?.string().orEmpty()
                parseLaunch(body, r.isSuccessful)
            }
        }.getOrElse { GameLaunchResult(false, it.message, emptyList()) }
    }

    /**
     * parent is null when the key is missing or JSON null; entries that are not objects are
     * skipped.
     */
    suspend fun listing(path: String): RemoteListing = withContext(Dispatchers.IO) {
        val j = JSONObject(get("/files", "path" to path))
        val arr = j.optJSONArray("entries") ?: JSONArray()
        val entries = buildList {
            for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { o ->
                add(
                    RemoteEntry(
                        name = o.optString("name"),
                        dir = o.optBoolean("dir"),
                        size = o.optLong("size"),
                        modified = o.optString("modified"),
                        drive = o.optBoolean("drive"),
                        free = o.optLong("free"),
                        path = o.optString("path")
                    )
                )
            }
        }
        RemoteListing(
            path = j.optString("path"),
            parent = if (j.isNull("parent")) null else j.optString("parent"),
            entries = entries,
            root = j.optString("root"),
            project = j.optString("project")
        )
    }

    /**
     * action is sent unchanged; any exception or non-2xx status gives false.
     */
    suspend fun power(action: String): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val req = Request.Builder().url(url("/power", "action" to action))
                .post("{}".toRequestBody(json)).build()
            client.newCall(req).execute().use { it.isSuccessful }
        }.getOrDefault(false)
    }

    /**
     * balance defaults to 0.0, and limit is null when the key is missing or JSON null.
     */
    suspend fun providerFunds(): List<ProviderFunds> = withContext(Dispatchers.IO) {
        val arr = JSONObject(get("/provider/balance")).optJSONArray("providers") ?: JSONArray()
        buildList {
            for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { o ->
                add(
                    ProviderFunds(
                        id = o.optString("id"),
                        label = o.optString("label"),
                        balance = o.optDouble("balance", 0.0),
                        currency = o.optString("currency"),
                        limit = if (o.isNull("limit")) null else o.optDouble("limit")
                    )
                )
            }
        }
    }

    /** Отправить краш-лог агенту (POST /crash). */
    suspend fun sendCrash(report: String): Boolean = withContext(Dispatchers.IO) {
        // Returns false on any failure, so sending a crash report never throws.
        runCatching {
            val req = Request.Builder().url(url("/crash"))
                .post(report.toRequestBody("text/plain; charset=utf-8".toMediaType())).build()
            client.newCall(req).execute().use { it.isSuccessful }
        }.getOrDefault(false)
    }

    suspend fun services(): List<ServiceState> = withContext(Dispatchers.IO) {
        // Returns null when the section is missing, which leaves that service out of the list. The
        // "port" field shows the port only when it is above 0, otherwise an empty subtitle; other
        // fields are shown as strings.
        fun JSONObject.service(key: String, label: String, field: String): ServiceState? {
            val o = optJSONObject(key) ?: return null
            val ok = o.optBoolean("ok", false)
            val subtitle = when (field) {
                "port" -> o.optInt("port").takeIf { it > 0 }?.toString().orEmpty()
                else -> o.optString(field)
            }
            return ServiceState(label, subtitle, ok)
        }
        val j = JSONObject(get("/services"))
        buildList {
            // The list keeps this fixed order: agent, OpenCode, updates, box, then video.
            j.service("agent", "Агент", "port")?.let { add(it) }
            j.service("opencode", "OpenCode", "mode")?.let { add(it) }
            j.service("updates", "Сервер обновлений", "status")?.let { add(it) }
            j.service("box", "Приставка", "serial")?.let { add(it) }
            j.optJSONObject("video")?.let { v ->
                val udpOn = v.optBoolean("udp") && v.optInt("udpClients") > 0
                var subtitle = v.optString("encoder").ifBlank { v.optString("capture") }
                val ok = v.optBoolean("udp")
                if (udpOn) subtitle += " · UDP"
                add(ServiceState("Видео", subtitle, ok))
            }
        }
    }

    /**
     * The text is sent as a plain UTF-8 body; any failure gives false.
     */
    suspend fun setClipboard(text: String): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val req = Request.Builder().url(url("/clipboard"))
                .post(text.toRequestBody("text/plain; charset=utf-8".toMediaType())).build()
            client.newCall(req).execute().use { it.isSuccessful }
        }.getOrDefault(false)
    }

    /**
     * Missing integer fields become 0, and cpu and networkMbps default to 0.0.
     */
    suspend fun stats(): SystemStats = withContext(Dispatchers.IO) {
        val j = JSONObject(get("/stats"))
        SystemStats(
            pc = j.optString("pc"), cores = j.optInt("cores"),
            uptimeSeconds = j.optLong("uptimeSeconds"),
            memoryTotalMb = j.optInt("memoryTotalMb"), memoryUsedMb = j.optInt("memoryUsedMb"),
            memoryPercent = j.optInt("memoryPercent"),
            cpu = j.optDouble("cpu", 0.0),
            diskTotalGb = j.optLong("diskTotalGb"), diskFreeGb = j.optLong("diskFreeGb"),
            networkMbps = j.optDouble("networkMbps", 0.0),
            processes = j.optInt("processes")
        )
    }

    /**
     * Returns the foreground string, empty when missing, paired with the window list; entries that
     * are not objects are skipped.
     */
    suspend fun windows(): Pair<String, List<PcWindow>> = withContext(Dispatchers.IO) {
        val j = JSONObject(get("/windows"))
        val arr = j.optJSONArray("windows") ?: JSONArray()
        val windows = buildList {
            for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { o ->
                add(
                    PcWindow(
                        handle = o.optLong("handle"),
                        title = o.optString("title"),
                        process = o.optString("process"),
                        minimized = o.optBoolean("minimized")
                    )
                )
            }
        }
        j.optString("foreground") to windows
    }
}

/*
 * Checks a JSON update manifest over HTTP, downloads the APK it names and exposes every step as
 * Compose state for the UI. checkCloud fetches the manifest on a background thread, trying the
 * given address and then fallback addresses. It parses the result and moves state to UpToDate,
 * Ready, Available or Failed, and Available can chain straight into download. download streams the
 * APK into the cache directory and publishes progress. It then compares the archive's version code
 * with the running build and records the file in readyFile and readyVersionCode, so a later check
 * can reuse it without downloading again. checkInFlight and downloadedCode keep checks from
 * overlapping and stop the same version from being downloaded twice.
 */
package ru.melnera.remote

import android.content.Context
import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import java.io.File
import java.io.FileOutputStream
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class Updater(val context: Context) {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope, so later checks
     * and downloads still run; the Main dispatcher means code after each withContext, including
     * the state writes, runs on the main thread.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Shared by manifest checks and APK downloads; the read timeout bounds each wait for data, not
     * the whole transfer.
     */
    val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    /**
     * Snapshot state, so each assignment redraws observing composables and makes the progress flow
     * emit again.
     */
    var state: UpdateState by mutableStateOf<UpdateState>(UpdateState.Idle)
    /**
     * Set only by checkCloud, to the trimmed address of the last non-blank request, which check()
     * then reuses.
     */
    var manifestUrl: String by mutableStateOf("")
        private set
    var sourceLabel: String by mutableStateOf("")
    var autoDownload: Boolean by mutableStateOf(true)
        private set

    var lastError: String? by mutableStateOf<String?>(null)

    var lastCheckedAt: Long by mutableStateOf(0L)
        private set

    /**
     * Remembers the last requested address as a non-silent re-check, stored even when the address
     * is blank or a check is already running.
     */
    var lastCheck: (() -> Unit)? = null
    var lastCheckSucceeded: Boolean by mutableStateOf(false)
        private set
    var serverStatus: String by mutableStateOf("не проверялся")
        private set
    var activeSource: String by mutableStateOf("")
        private set

    /**
     * A plain field, not Compose state: it is set before the fetch launches and cleared on the
     * main thread after the fetch loop ends, so a second call meanwhile returns without effect.
     */
    var checkInFlight: Boolean = false
    /**
     * Version code of the download that is running or finished, with 0 meaning none; it is reset
     * on failure or when the APK is rejected, so download() can try that version again.
     */
    var downloadedCode: Int = 0
    /**
     * The APK that finished downloading and passed the version check; a later check reuses it when
     * the manifest offers the same readyVersionCode and the file still exists.
     */
    var readyFile: File? = null
    var readyVersionCode: Int = 0

    /** Checks the manifest the updater was last pointed at, showing the result. */
    fun check() = checkCloud(manifestUrl)

    /** Opens the installer for the downloaded APK (AppActions 27). */
    fun install(context: Context) = AppActions(this, 27, context)()

    /**
     * silent suppresses the Failed state for blank addresses, network errors and bad manifests;
     * lastError is still updated.
     */
    fun checkCloud(url: String, silent: Boolean = false) {
        lastCheck = { checkCloud(url) }
        if (url.isBlank()) {
            lastError = "Не задан адрес манифеста обновлений"
            if (!silent) state = UpdateState.Failed(lastError!!)
            return
        }
        // The blank check comes first, so a blank address reports an error even while another
        // check runs.
        if (checkInFlight) return
        val normalizedUrl = url.trim()
        manifestUrl = normalizedUrl
        sourceLabel = "облако"
        checkInFlight = true
        // A running download or a ready APK stays on screen, so a re-check does not hide the
        // progress or the install step.
        if (state !is UpdateState.Downloading && state !is UpdateState.Ready) state = UpdateState.Checking

        scope.launch {
            // Сначала заданный адрес, затем запасные адреса; для https-адреса запасные берутся только по https.
            fun urlCandidates(rawUrl: String): List<String> {
                val out = mutableListOf<String>()
                out.add(rawUrl)
                val requireHttps = rawUrl.startsWith("https://", ignoreCase = true)
                FallbackManifests.forEach {
                    if (it != rawUrl && (!requireHttps || it.startsWith("https://", ignoreCase = true))) out.add(it)
                }
                return out
            }

            val result: Result<Pair<String, String>> = withContext(Dispatchers.IO) {
                serverStatus = "проверка"
                var lastError: Throwable? = null

                // Each candidate gets up to two requests, 350 ms apart, and the first successful
                // non-blank response ends the whole loop; three candidates mean at most six
                // requests.
                for (candidate in urlCandidates(normalizedUrl)) {
                    // Две попытки на каждый адрес.
                    for (attempt in 0..1) {
                        try {
                            val req = Request.Builder()
                                .url(candidate)
                                .header("Cache-Control", "no-cache")
                                .build()
                            http.newCall(req).execute().use { resp ->
                                val body = resp.body?.string().orEmpty()
                                if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
                                if (body.isBlank()) throw IllegalStateException("Пустой ответ сервера")
                                serverStatus = "доступен"
                                activeSource = candidate
                                return@withContext Result.success(body to candidate)
                            }
                        } catch (e: Throwable) {
                            lastError = e
                        }
                        if (attempt == 0) Thread.sleep(350)
                    }
                }

                serverStatus = "недоступен"
                // The failure carries the error from the very last attempt, whichever address it
                // came from.
                Result.failure(lastError ?: IllegalStateException("Сервер не ответил"))
            }

            checkInFlight = false
            lastCheckedAt = System.currentTimeMillis()
            result.onSuccess { pair: Pair<String, String> ->
                val (body, usedUrl) = pair
                lastCheckSucceeded = true
                lastError = null
                // Any parse error, such as invalid JSON or a missing url, becomes null and is
                // reported as an invalid manifest even though the fetch itself succeeded.
                val parsed: UpdateInfo? = runCatching { parseManifest(body, usedUrl) }.getOrNull()
                if (parsed == null) {
                    lastError = "Некорректный манифест обновлений"
                    lastCheckSucceeded = false
                    if (!silent) state = UpdateState.Failed(lastError!!)
                } else {
                    val readyNow = readyFile
                    // Example: if the manifest offers 42 and the build is 42, the result is
                    // UpToDate; 43 with readyVersionCode 43 and the file present gives Ready with
                    // no download; 43 otherwise gives Available.
                    if (parsed.versionCode <= BuildConfig.VERSION_CODE) {
                        state = UpdateState.UpToDate(parsed.versionName.ifBlank { parsed.versionCode.toString() })
                    } else if (readyNow != null && readyVersionCode == parsed.versionCode && readyNow.exists()) {
                        state = UpdateState.Ready(parsed, readyNow)
                    } else {
                        state = UpdateState.Available(parsed)
                        // download() requires Available, which was assigned on the line above.
                        if (autoDownload) download()
                    }
                }
            }.onFailure { err ->
                lastCheckSucceeded = false
                lastError = describe(err)
                ZLog.warn("update", "Проверка обновлений не удалась", err)
                // A non-silent failure shows Failed unless a download runs or an APK is ready; in
                // the other cases a Checking state falls back to Idle, and any other state is left
                // as it was.
                if (!silent && state !is UpdateState.Ready && state !is UpdateState.Downloading) {
                    state = UpdateState.Failed(lastError!!)
                } else if (state is UpdateState.Checking) {
                    state = UpdateState.Idle
                }
            }
        }
    }

    /**
     * Order matters: "HTTP 404" must be tested before the general "HTTP" case. Example:
     * IllegalStateException("HTTP 500") gives the server-error text with "HTTP 500" appended, and
     * an exception with no message gives its class's simple name.
     */
    private fun describe(err: Throwable): String {
        val msg = err.message ?: ""
        return when {
            msg.contains("HTTP 404") -> "Манифест не найден на сервере (404)"
            msg.contains("HTTP") -> "Сервер ответил ошибкой: $msg"
            msg.contains("Unable to resolve host", ignoreCase = true) -> "Нет доступа к серверу обновлений"
            msg.contains("timeout", ignoreCase = true) -> "Сервер обновлений не отвечает"
            msg.contains("SSL", ignoreCase = true) || msg.contains("Certificate", ignoreCase = true) -> "Ошибка защищённого соединения"
            msg.isNotBlank() -> msg
            else -> err.javaClass.simpleName
        }
    }

    private fun parseManifest(json: String, manifestUrl: String): UpdateInfo {
        val obj = JSONObject(json)

        // A missing versionCode becomes 0, which is compared against the build code as it stands.
        val versionCode = obj.optInt("versionCode", 0)

        val rawVersionName = obj.optString("versionName")
        // optString returns an empty string for a missing key, so the name falls back to the
        // version code as text.
        val versionName = if (rawVersionName.isNullOrEmpty()) versionCode.toString() else rawVersionName

        val notes = obj.optString("notes")

        val rawUrl = obj.optString("url")
        require(rawUrl.isNotEmpty()) { "в манифесте нет поля url" }

        val resolvedUrl = when {
            rawUrl.startsWith("http://") || rawUrl.startsWith("https://") -> rawUrl
            else -> {
                // If the manifest address cannot be parsed as a URI, the raw value is used
                // unchanged.
                val basePart = runCatching { URI(manifestUrl) }.getOrNull()
                if (basePart != null) {
                    if (rawUrl.startsWith("/")) {
                        "${basePart.scheme}://${basePart.authority}$rawUrl"
                    } else {
                        val directoryMarker = manifestUrl.lastIndexOf('/')
                        val baseDir = if (directoryMarker == -1) "" else manifestUrl.substring(0, directoryMarker)
                        "$baseDir/$rawUrl"
                    }
                } else {
                    rawUrl
                }
            }
        }

        return UpdateInfo(
            versionCode = versionCode,
            versionName = versionName,
            notes = notes,
            url = resolvedUrl
        )
    }

    fun download() {
        val current = state
        // Acts only in the Available state; from any other state the call does nothing.
        val update = (current as? UpdateState.Available)?.info ?: return
        val previousReady = readyFile
        if (previousReady != null && readyVersionCode == update.versionCode && previousReady.exists()) {
            state = UpdateState.Ready(update, previousReady); return
        }
        // The same version already downloading or downloaded starts no second transfer.
        if (downloadedCode == update.versionCode) return
        downloadedCode = update.versionCode
        state = UpdateState.Downloading(update, 0f)

        scope.launch {
            runCatching {
                val file = withContext(Dispatchers.IO) {
                    val req = Request.Builder().url(update.url).build()
                    http.newCall(req).execute().use { resp ->
                        if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
                        val body = resp.body ?: throw IllegalStateException("пустой ответ")
                        val total = body.contentLength()
                        // Every download writes a new timestamped file under cacheDir/updates; the
                        // only file deleted here is one that fails the version check.
                        val dir = File(context.cacheDir, "updates").apply { if (!exists()) mkdirs() }
                        val file = File(dir, "ZRemote-${System.currentTimeMillis()}.apk")
                        body.source().inputStream().use { input ->
                            FileOutputStream(file).use { out ->
                                val buf = ByteArray(64 * 1024)
                                var read: Int
                                var done = 0L
                                var lastPct = -1
                                while (input.read(buf).also { read = it } > 0) {
                                    out.write(buf, 0, read)
                                    done += read
                                    // An unknown length (-1) gives no progress updates. Otherwise
                                    // a new state is posted only when the whole percent changes,
                                    // for example 51 at 5.1 MB of 10 MB, so there are at most 101
                                    // posts, each sent to the main thread through scope.launch.
                                    if (total > 0) {
                                        val pct = (done * 100 / total).toInt()
                                        if (pct != lastPct) {
                                            lastPct = pct
                                            val p = done.toFloat() / total.toFloat()
                                            scope.launch { state = UpdateState.Downloading(update, p.coerceIn(0f, 1f)) }
                                        }
                                    }
                                }
                            }
                        }
                        file
                    }
                }
                // Reads the version from the downloaded archive; if the archive cannot be read the
                // result is null and the file is still accepted as ready.
                val apkVersion = withContext(Dispatchers.IO) {
                    val pm = context.packageManager
                    @Suppress("DEPRECATION")
                    val info = pm.getPackageArchiveInfo(file.absolutePath, 1)
                    if (info == null) null else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()
                }
                // Catches a manifest that promises a newer version than the APK actually holds;
                // the file is discarded and the app is shown as up to date.
                if (apkVersion != null && apkVersion <= BuildConfig.VERSION_CODE) {
                    file.delete()
                    downloadedCode = 0
                    state = UpdateState.UpToDate(BuildConfig.VERSION_NAME)
                } else {
                    readyFile = file
                    readyVersionCode = update.versionCode
                    state = UpdateState.Ready(update, file)
                }
            }.onFailure { err: Throwable ->
                downloadedCode = 0
                lastError = describe(err)
                state = UpdateState.Failed(lastError ?: "загрузка не удалась")
            }
        }
    }


    /** Download progress, 0..100 (UpdateState.Downloading holds 0..1). */
    val progress: Flow<Int> get() = snapshotFlow { ((state as? UpdateState.Downloading)?.progress ?: 0f) * 100f }.map { it.toInt() }

    /**
     * FallbackManifests are tried in list order after the requested address, as filtered by
     * urlCandidates.
     */
    companion object {
        /** The app bar's update click, shown only while an update is on offer: opens the update sheet. */
        fun offerUpdate(updater: Updater, url: String, showUpdate: MutableState<Boolean>) =
            ShowUpdateAction(true, updater, url, showUpdate).invoke()

        // Запасные адреса манифеста обновлений.
        val FallbackManifests = listOf(
            "https://updates.example/zremote/update.json",
            "http://updates.example/zremote/update.json"        )
    }
}

/*
 * Sends blocking JSON requests over one OkHttpClient to a server whose base URL lives in the
 * companion and can be overridden from saved preferences at construction. call attaches the stored
 * bearer token and hands the request to execute, which parses the reply into a JSONObject. Any
 * non-2xx reply becomes a MsgException whose text comes from errorText. A 401 fires onUnauthorized
 * only for authorized calls whose sent token still matches the stored one.
 */
package ru.melnera.remote.msg

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

// HTTP + токен для приватного мессенджера: отдельный OkHttpClient,
// Bearer-сессия в заголовке.
class MsgApi(context: Context) {

    val prefs: SharedPreferences =
        context.getSharedPreferences("zremote_msg", Context.MODE_PRIVATE)

    /**
     * base is a companion variable, so a non-blank saved value changes url() for every instance,
     * not just this one.
     */
    init {
        // The setting "server" points the app at another messenger server (a test's, on this machine).
        prefs.getString("server", null)?.takeIf { it.isNotBlank() }?.let { base = it }
    }

    /** Дёрнуть, когда сервер отвечает 401 на НЕ-авторизационном вызове (см. call(authorized)). */
    var onUnauthorized: (() -> Unit)? = null

    /**
     * Every request goes through this one client, and execute blocks the calling thread for up to
     * these timeouts.
     */
    val http = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(40, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()

    fun getToken(): String? = prefs.getString("token", null)

    // authorized=false — 401 не означает протухшую сессию, тогда onUnauthorized НЕ дёргаем.
    fun call(method: String, path: String, body: JSONObject? = null,
             authorized: Boolean = true): JSONObject {
        // The token is read once and passed on, so execute compares the 401 against the token that
        // was actually sent, not one stored later.
        val requestToken = getToken()
        val builder = Request.Builder().url(url(path))
            .header("Accept", "application/json")
        // With no stored token the request goes out unauthenticated, and a 401 then never calls
        // onUnauthorized.
        if (requestToken != null) builder.header("Authorization", "Bearer $requestToken")
        // GET never carries a body. Every other method sends JSON, and a null body becomes the
        // empty object "{}".
        val reqBody = if (method == "GET") null else (body ?: JSONObject()).toString().toRequestBody(JSON)
        builder.method(method, reqBody)
        return execute(builder.build(), requestToken, authorized)
    }

    /**
     * use closes the response even when the MsgException below is thrown.
     */
    fun execute(request: Request, requestToken: String?, authorized: Boolean): JSONObject =
        http.newCall(request).execute().use { resp ->
            val text = resp.body?.string().orEmpty()
            // A non-JSON reply is kept under "raw", which errorText does not read, so the error
            // text falls back to the status code.
            val obj = if (text.isBlank()) JSONObject()
                      else runCatching { JSONObject(text) }.getOrElse { JSONObject().put("raw", text) }
            if (!resp.isSuccessful) {
                // ровно один раз: до очистки токен ещё тот же, что ушёл запросом.
                // getToken() == null — уже сброшено в другом вызове этим же 401.
                if (resp.code == 401 && authorized && requestToken != null && requestToken == getToken()) {
                    onUnauthorized?.invoke()
                }
                // Thrown for every non-2xx status after the optional callback. Being an
                // IOException, it can be caught together with network failures.
                throw MsgException(errorText(obj, resp.code), resp.code)
            }
            obj
        }

    /** raw-запрос для стрима/скачивания — Authorization уже в builder'е. */
    fun mediaRequest(mediaId: String): Request =
        Request.Builder().url(url("/api/media/$mediaId"))
            .apply { getToken()?.let { header("Authorization", "Bearer $it") } }
            .build()

    /**
     * Blank text and a null media id are left out of the payload. A reply without a "message"
     * object makes getJSONObject throw.
     */
    fun send(dialogId: Long, kind: String, bodyText: String?, mediaId: String?): MsgMessage {
        val o = JSONObject().put("kind", kind)
        if (!bodyText.isNullOrBlank()) o.put("text", bodyText)
        if (mediaId != null) o.put("media_id", mediaId)
        return call("POST", "/api/dialogs/$dialogId/messages", o).getJSONObject("message").toMessage()
    }

    companion object {
        val JSON: MediaType = "application/json; charset=utf-8".toMediaType()

        /**
         * Trailing slashes are trimmed and path must start with "/"; for example, base "x/" and
         * path "/api/y" give "x/api/y".
         */
        fun url(path: String): String = base.trimEnd('/') + path

        /** The messenger server's address. */
        var base = "https://msg-server.example/privmsg-api"

        /**
         * Checks detail first, then message, skipping the literal "null" that optString returns
         * for JSON null, then the first entry of errors. Only after that does it fall back by
         * status, so {} with 500 gives "ошибка сервера (500)".
         */
        fun errorText(obj: JSONObject, code: Int): String {
            val d = obj.optString("detail").takeIf { it.isNotBlank() }
            if (d != null) return d
            val m = obj.optString("message").takeIf { it.isNotBlank() && it != "null" }
            if (m != null) return m
            val errs = obj.optJSONArray("errors")?.optString(0)
            if (errs != null && errs.isNotBlank()) return errs
            return when (code) {
                401 -> "нужен вход"; 403 -> "нет доступа"; 404 -> "не найдено"
                410 -> "диалог удалён"; 413 -> "файл слишком большой"
                else -> "ошибка сервера ($code)"
            }
        }

        /**
         * A missing or non-array key gives an empty list, and elements that are not objects are
         * skipped.
         */
        fun list(obj: JSONObject, key: String): List<JSONObject> {
            val arr = obj.optJSONArray(key) ?: return emptyList()
            return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
        }
    }
}

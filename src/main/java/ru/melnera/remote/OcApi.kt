package ru.melnera.remote

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * HTTP client of the coding agent's server that the PC agent proxies at [base]
 * (`http(s)://host:port/oc`), with the pairing PIN in every query. Calls run on the IO
 * dispatcher, so they are safe from the main thread; a non-2xx status throws.
 */
class OcApi {
    private val json = "application/json; charset=utf-8".toMediaType()

    /** No read timeout, so the event stream stays open; plain calls get 60 s each. */
    val defaultClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()

    @Volatile var client: OkHttpClient = defaultClient
    @Volatile var base: String = ""
    @Volatile var pin: String = ""

    fun url(path: String): String = base + path + (if ('?' in path) "&" else "?") + "pin=" + pin

    suspend fun get(path: String): String = call(Request.Builder().url(url(path)).get())

    suspend fun post(path: String, body: String): String = call(Request.Builder().url(url(path)).post(body.toRequestBody(json)))

    suspend fun patch(path: String, body: String): String = call(Request.Builder().url(url(path)).patch(body.toRequestBody(json)))

    suspend fun delete(path: String): String = call(Request.Builder().url(url(path)).delete())

    /** Sends a prompt without waiting for the answer: text and files as parts, the model and agent. */
    suspend fun promptAsync(sessionId: String, text: String, model: ModelInfo?, agent: String?, modelRef: JSONObject?, attachments: List<Attach>): String {
        val parts = JSONArray()
        if (text.isNotBlank()) parts.put(JSONObject().put("type", "text").put("text", text))
        attachments.forEach { parts.put(JSONObject().put("type", "file").put("mime", it.mime).put("filename", it.name).put("url", it.url)) }
        val body = JSONObject().put("parts", parts)
        (modelRef ?: model?.reference)?.let { body.put("model", it) }
        agent?.let { body.put("agent", it) }
        return post("/session/$sessionId/prompt_async", body.toString())
    }

    private suspend fun call(builder: Request.Builder): String = withContext(Dispatchers.IO) {
        val call = client.newCall(builder.build())
        call.timeout().timeout(60, TimeUnit.SECONDS)
        call.execute().use { r ->
            val text = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw IOException("HTTP ${r.code}: ${text.take(120)}")
            text
        }
    }
}

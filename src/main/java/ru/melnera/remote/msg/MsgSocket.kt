package ru.melnera.remote.msg

import android.os.Handler
import android.os.Looper
import java.net.URLEncoder
import kotlin.math.min
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The messenger's live socket: `…/api/ws?token=` on the messenger server. Each text frame goes to
 * [onText] and each change of the connection to [onState]; a lost socket is opened again after a
 * pause that grows with [attempt] (1 s, 2 s, … up to 30 s) until [stop].
 */
class MsgSocket(private val api: MsgApi, private val onText: (String) -> Unit, private val onState: (Boolean) -> Unit) {
    @Volatile var stopped = false
    @Volatile var attempt = 0
    private var socket: WebSocket? = null
    private val main = Handler(Looper.getMainLooper())

    fun open() {
        if (stopped) return
        val token = api.getToken() ?: return
        val url = MsgApi.url("/api/ws").replaceFirst("http", "ws") + "?token=" + URLEncoder.encode(token, "UTF-8")
        socket = api.http.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { attempt = 0; onState(true) }
            override fun onMessage(webSocket: WebSocket, text: String) = onText(text)
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = lost(webSocket)
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = lost(webSocket)
        })
    }

    private fun lost(webSocket: WebSocket) {
        // A socket replaced by a newer one, or stopped, reports nothing and is not reopened.
        if (stopped || webSocket !== socket) return
        onState(false)
        attempt++
        main.postDelayed({ open() }, min(30_000L, 1_000L shl min(attempt - 1, 5)))
    }

    fun stop() {
        stopped = true
        socket?.close(1000, "bye")
        socket = null
    }
}

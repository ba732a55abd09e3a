/*
 * Receives OkHttp socket events for a RemoteClient and hands each one to the client's handler
 * after checking that it came from the client's current socket. Text frames are parsed as JSON and
 * sent on by their "t" field, binary frames go straight to the video path, and failures set a
 * status and decide whether to reconnect.
 */
package ru.melnera.remote.msg

import javax.net.ssl.SSLHandshakeException
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.json.JSONObject
import ru.melnera.remote.RemoteClient
import ru.melnera.remote.RemoteClientListenerCallback
import ru.melnera.remote.RemoteClientListenerTask
import ru.melnera.remote.ZLog

/**
 * Socket events, picked by [kind]: 1 is the PC agent's `/ws` for [target], a [RemoteClient].
 * Events of a socket that the client has already replaced are dropped; state changes run on the
 * client's main-thread handler.
 */
class RemoteClientSocketListener(private val kind: Int, private val target: Any) : WebSocketListener() {

    /**
     * Casts on every access, so a target that is not a RemoteClient throws here.
     */
    private val client get() = target as RemoteClient

    override fun onOpen(webSocket: WebSocket, response: Response) {
        val c = client
        c.handler.post {
            if (c.socket !== webSocket) return@post
            c.connected = true
            c.reconnectAttempts = 0
            c.status = "Подключено"
            ZLog.info("ws", "Соединение открыто")
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val c = client
        // Text that is not valid JSON is dropped without logging.
        val json = runCatching { JSONObject(text) }.getOrNull() ?: return
        // Types other than those listed are ignored. The pong latency is not guarded by a socket
        // check, and a reply without "ts" is measured from pingSentAt.
        when (val t = json.optString("t")) {
            "hello", "video", "udp" -> c.handler.post { if (c.socket === webSocket) RemoteClientListenerTask(c, json, t).run() }
            "pong" -> c.handler.post { c.latencyMs = (System.currentTimeMillis() - json.optLong("ts", c.pingSentAt)).toInt() }
        }
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        // Binary frames are passed on from the OkHttp thread, not posted to the handler.
        if (client.socket === webSocket) client.onVideoPacket(bytes.toByteArray())
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        // Answers the peer's close with the same code, so onClosed follows.
        webSocket.close(code, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        val c = client
        c.handler.post { if (c.socket === webSocket) { c.socket = null; RemoteClientListenerCallback(c, code, reason).run() } }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        val c = client
        c.handler.post {
            if (c.socket !== webSocket) return@post
            c.socket = null
            c.connected = false
            c.videoReady = false
            // A refused PIN or certificate will not pass on a retry: it stays on screen until the
            // pairing changes.
            val code = response?.code
            // Auth rejections and TLS failures skip scheduleReconnect. Only the last branch
            // retries.
            if (code == 401 || code == 403) {
                c.status = "Неверный PIN (HTTP $code)"
                ZLog.error("ws", "Агент отклонил PIN: HTTP $code")
            } else if (t is SSLHandshakeException) {
                c.status = "Сертификат не принят: ${t.message}"
                ZLog.error("ws", "TLS-соединение отклонено", t)
            } else {
                c.status = "Нет связи: ${t.message ?: t.javaClass.simpleName}"
                ZLog.warn("ws", "Ошибка соединения", t)
                c.scheduleReconnect(false)
            }
        }
    }
}

/*
 * Applies one parsed server message to the shared RemoteClient state, with the branch chosen by
 * kind. "hello" records screen info and server capabilities, sends the device hello, asks for UDP
 * and requests video. "video" updates the mode, size and notice. Any other kind starts or disables
 * UDP receiving. Each branch writes client fields directly, so later frame handling reads what is
 * set here.
 */
package ru.melnera.remote

import android.os.Build

import java.net.DatagramSocket
import java.net.InetAddress
import java.security.MessageDigest

import kotlin.concurrent.thread

import org.json.JSONObject

/** Обработка сообщений сервера: hello, video и ответ на запрос UDP. */
internal class RemoteClientListenerTask(
    private val client: RemoteClient,
    private val json: JSONObject,
    private val kind: String
) : Runnable {

    override fun run() {
        when (kind) {
            "hello" -> {
                client.info = ComputerInfo(
                    json.optInt("w"),
                    json.optInt("h"),
                    json.optString("name")
                )
                client.serverH264 = json.optBoolean("h264", false)
                client.serverUdp = json.optBoolean("udp", false)
                client.serverUdpPort = json.optInt("udpPort", 0)
                client.status = "Подключено · ${json.optString("name")}"
                ZLog.info("video", "Сервер: H.264 ${if (client.serverH264) "доступен" else "недоступен"}")
                if (!client.serverH264) {
                    client.videoNotice = "На компьютере недоступен H.264"
                }
                // The flag is set before deviceId is checked. Once it is true, later hello
                // messages skip this block even if the id was null and nothing was sent.
                if (!client.deviceHelloSent) {
                    client.deviceHelloSent = true
                    val id = client.deviceId
                    if (id != null) {
                        val hello = JSONObject().put("t", "hello").put("id", id)
                            .put("name", ("${Build.MANUFACTURER} ${Build.MODEL}"))
                        client.send(hello)
                    }
                }
                // The UDP channel is requested only when the server advertises it and UDP is not
                // already in use.
                if (client.serverUdp && !client.useUdp) {
                    val up = JSONObject().put("t", "udp").put("on", true)
                    client.send(up)
                }
                if (!client.paused) {
                    // The third argument is true only if both preferH264 and serverH264 are true.
                    // With serverH264 false, it is false even when the user prefers H.264.
                    client.requestVideo(
                        client.targetFps,
                        client.targetBitrate,
                        client.preferH264 && client.serverH264
                    )
                }
            }
            "video" -> {
                // A missing mode is treated as "jpeg".
                val mode = json.optString("mode", "jpeg")
                client.videoMode = mode
                val w = json.optInt("w")
                val h = json.optInt("h")
                // Non-positive dimensions keep the previous size. For example, w=1920 with h=0
                // changes neither videoWidth nor videoHeight.
                if (w > 0 && h > 0) {
                    client.videoWidth = w
                    client.videoHeight = h
                }
                val reason = json.optString("reason")
                if (reason.isNotBlank()) {
                    client.videoNotice = reason
                }
                // Any mode other than h264 resets the decoder and disarms fallback. In h264 mode
                // the decoder state is kept.
                if (mode != "h264") {
                    client.decoder.reset()
                    client.fallbackArmed = false
                }
                // videoReady is cleared on every video message, whatever the mode.
                client.videoReady = false
            }
            else -> {
                // Ответ сервера на запрос UDP-канала
                val on = json.optBoolean("ok", false)
                // A missing port defaults to 8779. A port of 0 or below, or a null host, skips
                // setup and leaves useUdp unchanged.
                val udpPort = json.optInt("port", 8779)
                if (on) {
                    val host = client.endpointHost
                    if (host != null && udpPort > 0) {
                        val receiver = client.udp
                        val pin = client.pinValue
                        // The earlier receiver is stopped before its token, address, port and
                        // socket are reassigned.
                        receiver.stop()
                        val started = runCatching {
                            // The token is the first 8 bytes of SHA-256 over the prefix plus the
                            // PIN in UTF-8, so it is derived from the PIN rather than carrying the
                            // PIN itself.
                            val digest = MessageDigest.getInstance("SHA-256")
                                .digest("zremote-udp:$pin".toByteArray(Charsets.UTF_8))
                            receiver.token = digest.copyOfRange(0, 8)
                            receiver.address = InetAddress.getByName(host)
                            receiver.port = udpPort
                            // Receives time out after 2000 ms. The 2*1024*1024 byte receive buffer
                            // is a request, which the OS may cap.
                            val sock = DatagramSocket().apply {
                                soTimeout = 2000
                                receiveBufferSize = 2 * 1024 * 1024
                            }
                            receiver.socket = sock
                            receiver.running = true
                            // running is already true and the hello is sent before the worker and
                            // keep-alive threads start.
                            receiver.sendHello()
                            receiver.worker = thread(name = "udp-video") {
                                receiver.run()
                            }
                            thread(name = "udp-keepalive") {
                                receiver.keepAlive()
                            }
                            ZLog.info("video", "UDP-приём запущен на $host:$udpPort")
                            true
                        }.getOrElse { e ->
                            ZLog.warn("video", "UDP недоступен: ${e.message}", null)
                            // Any exception during setup, such as an unresolvable host, stops the
                            // partly configured receiver and yields false.
                            receiver.stop()
                            false
                        }
                        // useUdp records whether setup succeeded, and lastUdpFrameAt is reset to 0
                        // in both cases.
                        client.useUdp = started
                        client.lastUdpFrameAt = 0L
                        if (started) {
                            ZLog.info("video", "UDP-приём активен")
                        } else {
                            ZLog.warn("video", "UDP не поднялся, остаётся TCP", null)
                        }
                    }
                } else {
                    client.useUdp = false
                }
            }
        }
    }
}

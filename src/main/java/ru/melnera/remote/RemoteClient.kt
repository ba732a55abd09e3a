/*
 * Holds the remote-desktop session as Compose state, sends JSON commands over an OkHttp WebSocket
 * and turns video packets into frames. Packets enter through onVideoPacket, and UDP packets arrive
 * there via onUdpFrame. H.264 goes to H264Decoder, and JPEG goes to a FrameDecodeTask thread. A
 * tick loop on the main-looper handler is started in init and reposts itself every second. It
 * computes fps and throughput from counters that the packet path fills, and it sends pings.
 * requestVideo resets those counters and arms an 8-second check for a silent stream, while
 * scheduleReconnect retries connect with growing delays.
 */
package ru.melnera.remote

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import org.json.JSONArray
import org.json.JSONObject
import ru.melnera.remote.msg.RemoteClientSocketListener

class RemoteClient {
    var connected by mutableStateOf(false)
    var info by mutableStateOf<ComputerInfo?>(null)
    var frame by mutableStateOf<Bitmap?>(null)
    var status by mutableStateOf("Нет подключения")
    var fps by mutableStateOf(0f)
    var videoMode by mutableStateOf("h264")   // текущий режим: h264 | jpeg
    var videoWidth by mutableStateOf(0)
    var videoHeight by mutableStateOf(0)
    var serverH264 by mutableStateOf(false)
    var serverUdp by mutableStateOf(false)
    var serverUdpPort by mutableIntStateOf(0)
    var videoReady by mutableStateOf(false)
    var videoNotice by mutableStateOf<String?>(null)
    var latencyMs by mutableStateOf(0)
    var throughputMbps by mutableStateOf(0f)
    var secured by mutableStateOf(false)
    /**
     * Bytes received since windowStart. tick turns it into throughputMbps and then clears it, as
     * it does frames.
     */
    var bytesWindow = 0L
    /**
     * frames counts JPEG frames decoded in the current tick window. packets counts H.264 packets
     * and decoded JPEG frames, and only requestVideo clears it, so the fallback check can compare
     * it with an earlier value.
     */
    var frames = 0; var packets = 0
    var udpDropped by mutableIntStateOf(0); private set
    var paused = false
    var useUdp by mutableStateOf(false)
    var autoQuality by mutableStateOf(true)
    var lastUdpFrameAt = 0L
    val decoder = H264Decoder()
    val udp = UdpVideoClient()
    var targetFps = 120
    var targetBitrate = 35
    var preferH264 = true
    var socket: WebSocket? = null
    /**
     * readTimeout 0 disables the read timeout, so an idle socket is not closed for silence, and a
     * ping goes out every 20 s.
     */
    val baseClient: OkHttpClient = OkHttpClient.Builder()
        .pingInterval(20L, TimeUnit.SECONDS)
        .readTimeout(0L, TimeUnit.MILLISECONDS)
        .build()
    var http: OkHttpClient = baseClient
    var autoReconnect = true
    var endpoint: String? = null
    var endpointHost: String? = null
    var deviceHelloSent = false
    var deviceId: String? = null
    var pinValue = ""
    val handler = Handler(Looper.getMainLooper())
    /**
     * Reads a big-endian 32-bit int at offset o; for example, bytes 00 00 07 80 give 1920. The
     * caller must make sure that o+3 lies inside d.
     */
    companion object { fun readInt(o: Int, d: ByteArray) = ((d[o].toInt() and 0xFF) shl 24) or ((d[o+1].toInt() and 0xFF) shl 16) or ((d[o+2].toInt() and 0xFF) shl 8) or (d[o+3].toInt() and 0xFF) }
    var reconnectJob: Runnable? = null
    var reconnectAttempts = 0
    var fallbackArmed = false
    var windowStart = System.currentTimeMillis()
    var lastBytesAt = System.currentTimeMillis()

    // --- связь / адаптация ---
    var adaptationTicks = 0
    var highFpsTicks = 0
    var lowFpsTicks = 0
    var pingTick = 0
    var pingSentAt = 0L
    var renderedFps = 0f

    var lastRendered = 0L
    /**
     * True while a JPEG decode thread runs; FrameDecodeTask clears it in finally.
     */
    val decoding = AtomicBoolean(false)

    init {
        handler.postDelayed({ tick() }, 500L)
        // UDP frames join the same packet path, and drop counts are written through the handler so
        // the Compose state changes on the main looper.
        udp.onFrame = { data, _, _ -> onUdpFrame(data) }
        udp.onStats = { dropped, _ -> handler.post { udpDropped = dropped } }
    }

    /** Opens the socket to [url]; its events come back through RemoteClientSocketListener. */
    fun connect(url: String) {
        reconnectJob = null
        // Drops any earlier connection before opening the new one.
        socket?.cancel()
        status = "Подключение…"
        socket = http.newWebSocket(Request.Builder().url(url).build(), RemoteClientSocketListener(1, this))
    }

    /** Once a second: fps and throughput of the last window, and a ping for the latency. */
    fun tick() {
        val now = System.currentTimeMillis()
        val span = now - windowStart
        if (span > 0) {
            val rendered = decoder.framesRendered
            // Frames rendered since the last tick, per second: 30 more frames over a 1000 ms span
            // give 30 fps.
            renderedFps = (rendered - lastRendered) * 1000f / span
            lastRendered = rendered
            // JPEG mode counts the frames decoded by FrameDecodeTask instead.
            fps = if (videoMode == "h264") renderedFps else frames * 1000f / span
            // Bits per millisecond divided by 1000 gives Mbit/s: 1,250,000 bytes over 1000 ms give
            // 10.
            throughputMbps = bytesWindow * 8f / span / 1000f
            frames = 0; bytesWindow = 0L; windowStart = now
        }
        // Runs on every fifth tick, about every 5 s, while connected; pingSentAt keeps the send
        // time.
        if (connected && ++pingTick >= 5) {
            pingTick = 0; pingSentAt = now
            send(JSONObject().put("t", "ping").put("ts", now))
        }
        handler.postDelayed({ tick() }, 1000L)
    }

    fun onUdpFrame(data: ByteArray) {
        lastUdpFrameAt = System.currentTimeMillis()
        onVideoPacket(data)
    }

    /**
     * One video packet: a 13-byte header (kind 1 = JPEG, 2 = H.264; width and height as big-endian
     * ints; flags, bit 0 = key frame) and the frame. JPEG is decoded off the UI thread, one at a
     * time; H.264 goes to the decoder.
     */
    fun onVideoPacket(data: ByteArray) {
        // A packet must hold the 13-byte header and at least one byte of payload.
        if (data.size <= 13) return
        bytesWindow += data.size; lastBytesAt = System.currentTimeMillis()
        val w = readInt(1, data); val h = readInt(5, data)
        // Posted, so that the Compose state changes on the main looper.
        if (!videoReady) handler.post { videoReady = true; videoNotice = null }
        if (data[0].toInt() == 2) {
            packets++
            decoder.feed(w, h, readInt(9, data) and 1 == 1, data.copyOfRange(13, data.size))
        } else if (decoding.compareAndSet(false, true)) {
            Thread(FrameDecodeTask(this, data, w, h), "zremote-jpeg").start()
        }
    }

    /**
     * Each command is a JSON object whose t field names the action.
     */
    fun click(x: Float, y: Float, button: String) = send(JSONObject().put("t","click").put("b",button).put("x",x).put("y",y))
    fun move(x: Float, y: Float) = send(JSONObject().put("t","move").put("x",x).put("y",y))
    fun key(vk: Int, down: Boolean) = send(JSONObject().put("t","key").put("vk",vk).put("d",down))
    fun combo(vk: Int, mods: List<String>) = send(JSONObject().put("t","combo").put("mods", JSONArray(mods)).put("vk",vk))
    fun tap(vk: Int) = send(JSONObject().put("t","tap").put("vk",vk))

    /** A quality choice: higher frame rates get a higher bitrate. */
    fun setQuality(fps: Int, h264: Boolean) =
        requestVideo(fps, if (fps >= 144) 45 else if (fps >= 120) 35 else if (fps >= 60) 25 else 12, h264)

    /** Asks for the stream again with the same settings (a fresh key frame, a reset decoder). */
    fun refreshStream() = requestVideo(targetFps, targetBitrate, preferH264)

    /** From the waiting screen: video again when connected, otherwise reconnect now. */
    fun retryVideo() { if (connected) enableVideo() else scheduleReconnect(true) }

    // Включить трансляцию: режим берётся из настроек/сервера.
    fun enableVideo() {
        if (!connected) return
        // If the server lacks H.264, requestVideo stores preferH264 = false, so later calls here
        // stay on JPEG until something sets it back to true.
        val mode = if (preferH264 && serverH264) "h264" else "jpeg"
        requestVideo(targetFps, targetBitrate, mode == "h264")
    }

    // Явно запросить конкретный режим/параметры. preferH264=false — режим совместимости (JPEG).
    fun requestVideo(targetFps: Int, targetBitrate: Int, preferH264: Boolean) {
        this.preferH264 = preferH264
        this.targetFps = targetFps
        this.targetBitrate = targetBitrate
        videoMode = if (preferH264) "h264" else "jpeg"
        videoReady = false; videoNotice = null
        // Counters restart so that fps and the fallback check measure only the new stream.
        decoder.reset(); frames = 0; packets = 0; windowStart = System.currentTimeMillis()
        // In JPEG mode the old frame is cleared, so no earlier picture shows before the first new
        // one.
        if (!preferH264) frame = null
        if (!connected) { enableVideo(); return }
        ZLog.info("video", "Запрос режима $videoMode, $targetFps fps, $targetBitrate Мбит/с")
        send(JSONObject().put("t","screen").put("on",true).put("mode",videoMode)
            .put("fps",targetFps).put("bitrate",targetBitrate).put("force",true))
        // Если H.264 молчит — подсказать включить режим совместимости
        if (preferH264) {
            fallbackArmed = false
            if (!this.preferH264) return
            // Baseline for the check. After 8 s, no new packets without UDP means no H.264
            // arrived; otherwise, no rendered frame means the decoder is reset.
            val before = packets
            handler.postDelayed({
                if (this.preferH264 && fallbackArmed) {
                    if (packets - before == 0 && !useUdp) {
                        videoNotice = "Поток не пришёл. Можно включить режим совместимости (JPEG)."
                    } else if (decoder.framesRendered == 0L) {
                        videoNotice = "Кадры идут, но декодер не запустился. Нажмите «Обновить»."
                        decoder.reset()
                    }
                }
            }, 8000)
            // A later JPEG request clears both this flag and preferH264, so a check still pending
            // from here does nothing.
            fallbackArmed = true
        } else {
            fallbackArmed = false
        }
    }

    /**
     * immediate gives a zero delay but still counts an attempt, so later delays keep growing.
     */
    fun scheduleReconnect(immediate: Boolean = false) {
        val ep = endpoint ?: return
        if (!autoReconnect || paused) return
        cancelReconnect()
        // Attempts cap at 8 and are not reset here. The delay doubles from 500 ms (500, 1000,
        // 2000, 4000, 8000) and is 15000 ms from the sixth attempt on.
        reconnectAttempts = (reconnectAttempts + 1).coerceAtMost(8)
        val delay = if (immediate) 0L else (500L shl (reconnectAttempts - 1)).coerceAtMost(15000L)
        // Whole seconds come from integer division, so a 500 ms wait shows as 0 s.
        status = if (delay == 0L) "Переподключение…" else "Переподключение через ${delay / 1000} с"
        // Stored so that cancelReconnect can remove it from the handler.
        reconnectJob = Runnable { connect(ep) }.also { handler.postDelayed(it, delay) }
    }

    fun cancelReconnect() { reconnectJob?.let { handler.removeCallbacks(it) }; reconnectJob = null }

    /**
     * Messages are dropped silently when there is no socket.
     */
    fun send(json: JSONObject) { val w = socket ?: return; w.send(json.toString()) }
}

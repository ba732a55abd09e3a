/*
 * Decodes an H.264 Annex B stream and renders it onto an attached Surface. Producers call feed,
 * which queues packets under one lock, and a single daemon thread takes them off and passes each
 * to process. The MediaCodec is built lazily from the first key packet that carries an SPS and has
 * a positive size. It is torn down on a surface change, on reset or on any decode error, after
 * which packets are skipped until the next key frame. The gate lock guards the queue, surface,
 * codec, waitingKey and pts, so feed, the loop and the public calls never touch them concurrently.
 */
package ru.melnera.remote

import android.media.MediaCodec
import android.media.MediaFormat
import android.util.Log
import android.view.Surface
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.nio.ByteBuffer
import java.util.ArrayDeque

/** H.264 decoder rendering straight into a Surface. */
class H264Decoder {

    /**
     * One fed access unit, with its width and height as the producer reported them, so a codec can
     * be built from this packet alone.
     */
    private data class Packet(
        val data: ByteArray,
        val key: Boolean,
        val width: Int,
        val height: Int,
    )

    /**
     * Monitor for all shared decoder state; notifyAll on it wakes the loop out of its timed wait.
     */
    private val gate = Object()
    private val queue = ArrayDeque<Packet>()
    private val _videoSize = MutableStateFlow(0 to 0)

    private val _active = MutableStateFlow(false)
    val active = _active.asStateFlow()

    private var surface: Surface? = null
    private var codec: MediaCodec? = null
    /**
     * True after every codec release or surface change, so non-key packets are dropped until a key
     * frame arrives and the decoder never starts mid-GOP.
     */
    private var waitingKey = true
    @Volatile private var running = false
    private var streamWidth = 0
    private var streamHeight = 0
    private var pts = 0L

    @Volatile var framesRendered = 0L; private set

    fun attachSurface(surface: Surface) {
        synchronized(gate) {
            // Same surface with a live codec: returning here avoids tearing down a working
            // decoder.
            if (this.surface === surface && codec != null) return
            releaseCodec()
            this.surface = surface
            waitingKey = true
            gate.notifyAll()
        }
        startLoop()
    }

    fun detachSurface() {
        synchronized(gate) {
            releaseCodec()
            surface = null
            waitingKey = true
            gate.notifyAll()
        }
    }

    fun feed(width: Int, height: Int, key: Boolean, data: ByteArray) {
        if (data.isEmpty()) return
        updateStreamSize(width, height)
        synchronized(gate) {
            // Backpressure: if we are hopelessly behind, drop non-key frames.
            if (queue.size >= 3) {
                val it = queue.iterator()
                while (queue.size > 2 && it.hasNext()) {
                    val p = it.next()
                    if (!p.key) it.remove() else break
                }
            }
            queue.addLast(Packet(data, key, width, height))
            gate.notifyAll()
        }
        startLoop()
    }

    /** Checked and set under the lock, so two callers never start two loops. */
    private fun startLoop() {
        // Daemon thread, so it does not keep the process alive.
        synchronized(gate) { if (running) return; running = true }
        Thread(::loop, "zremote-decoder").apply { isDaemon = true }.start()
    }

    private fun loop() {
        while (running) {
            val pkt: Packet? = synchronized(gate) {
                // The 120 ms timeout lets the loop recheck running even if no notify arrives.
                while (running && queue.isEmpty()) gate.wait(120)
                queue.pollFirst()
            }
            if (pkt == null) continue
            try {
                process(pkt)
            } catch (t: Throwable) {
                Log.w(TAG, "decode failed: ${t.message}")
                ZLog.error("video", "Ошибка декодирования", t)
                // The codec is discarded and waitingKey is set, so the next key packet with an SPS
                // rebuilds the decoder from scratch.
                synchronized(gate) {
                    releaseCodec()
                    waitingKey = true
                }
            }
        }
    }

    private fun process(pkt: Packet) {
        synchronized(gate) {
            val surface = surface ?: return
            if (!surface.isValid) return

            // Until a codec exists, only a key packet with an SPS and a positive size can create
            // one; every other packet is silently dropped.
            if (codec == null) {
                if (!pkt.key) return
                val (sps, pps) = findSpsPps(pkt.data) ?: return
                val w = pkt.width; val h = pkt.height
                if (w <= 0 || h <= 0) return
                startCodec(surface, sps, pps, w, h)
            }
            // Right after startCodec, waitingKey is still true, so the same key packet passes this
            // check and is queued as the first input.
            if (waitingKey) {
                if (!pkt.key) return
                waitingKey = false
            }
            val codec = codec ?: return

            // Waits up to 10 ms (the argument is in microseconds). If no input buffer frees up,
            // the packet is lost, but pending output is still drained below.
            val index = codec.dequeueInputBuffer(10_000)
            if (index >= 0) {
                val buf = codec.getInputBuffer(index)
                if (buf != null) {
                    buf.clear()
                    buf.put(pkt.data)
                    pts += 8333 // ~120fps timebase, monotonically increasing
                    codec.queueInputBuffer(index, 0, pkt.data.size, pts, 0)
                }
            }
            drain(codec)
        }
    }

    private fun startCodec(surface: Surface, sps: ByteArray, pps: ByteArray?, w: Int, h: Int) {
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h).apply {
            setByteBuffer("csd-0", ByteBuffer.wrap(sps))
            if (pps != null) setByteBuffer("csd-1", ByteBuffer.wrap(pps))
            // A 4 MiB input size so large key frames fit in one input buffer.
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4 * 1024 * 1024)
        }
        val codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
        try {
            codec.configure(format, surface, null, 0)
            codec.start()
        } catch (t: Throwable) {
            // codec stays null, so a later key packet retries configuration.
            runCatching { codec.release() }
            Log.w(TAG, "configure failed: ${t.message}")
            ZLog.error("video", "Не удалось запустить декодер $w x $h", t)
            return
        }
        this.codec = codec
        _active.value = true
        Log.i(TAG, "codec ${codec.name} started ${w}x$h")
        ZLog.info("video", "Декодер ${codec.name} запущен ${w}x$h")
    }

    private fun drain(codec: MediaCodec) {
        val info = MediaCodec.BufferInfo()
        while (true) {
            // Timeout 0 never blocks. Every frame that is ready is rendered, and any other
            // negative code (such as try-again-later) ends the drain.
            val out = codec.dequeueOutputBuffer(info, 0)
            when {
                out >= 0 -> {
                    codec.releaseOutputBuffer(out, /* render = */ true)
                    framesRendered++
                    if (framesRendered == 1L) Log.i(TAG, "first frame rendered")
                }
                out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    val f = codec.outputFormat
                    updateStreamSize(f.getInteger(MediaFormat.KEY_WIDTH), f.getInteger(MediaFormat.KEY_HEIGHT))
                }
                else -> return
            }
        }
    }

    /**
     * Ignores non-positive and unchanged sizes, so the flow only emits real size changes, whether
     * they come from feed or from the codec's output format.
     */
    private fun updateStreamSize(w: Int, h: Int) {
        if (w <= 0 || h <= 0) return
        if (w == streamWidth && h == streamHeight) return
        streamWidth = w; streamHeight = h
        _videoSize.value = w to h
    }

    /**
     * Keeps the surface and the running loop; only the codec, the queued packets and the frame
     * counter start over.
     */
    fun reset() = synchronized(gate) {
        releaseCodec()
        queue.clear()
        waitingKey = true
        framesRendered = 0
        gate.notifyAll()
    }

    /**
     * Errors from stop and release are swallowed so that teardown always reaches codec = null.
     */
    private fun releaseCodec() {
        _active.value = false
        runCatching { codec?.stop() }
        runCatching { codec?.release() }
        codec = null
    }

    companion object {
        private const val TAG = "ZRemoteDec"

        /** Locate the first SPS and PPS NAL units (start codes included) in an Annex B buffer. */
        fun findSpsPps(bs: ByteArray): Pair<ByteArray, ByteArray?>? {
            var sps: ByteArray? = null
            var pps: ByteArray? = null
            var nalStart = -1   // offset of the start code
            var payload = -1    // offset of NAL header byte

            // Ends the NAL that began at nalStart just before end and keeps it, start code
            // included, only if it is the first SPS or PPS seen.
            fun close(end: Int) {
                if (nalStart < 0 || payload < 0 || payload >= end) return
                // The low five bits of the NAL header are nal_unit_type; 7 is SPS and 8 is PPS.
                // For example, header 0x67 gives 7.
                val type = bs[payload].toInt() and 0x1F
                when {
                    type == 7 && sps == null -> sps = bs.copyOfRange(nalStart, end)
                    type == 8 && pps == null -> pps = bs.copyOfRange(nalStart, end)
                }
            }

            var i = 0
            // The bound keeps the four-byte start-code check inside the array. A three-byte start
            // code occupying the last three bytes is not detected.
            while (i + 3 < bs.size) {
                if (bs[i].toInt() == 0 && bs[i + 1].toInt() == 0) {
                    if (bs[i + 2].toInt() == 1) {
                        close(i); nalStart = i; payload = i + 3; i += 3; continue
                    }
                    // For bytes 00 00 00 01, the three-byte test fails at i because the third byte
                    // is 0, so this branch sets payload = i + 4.
                    if (bs[i + 2].toInt() == 0 && bs[i + 3].toInt() == 1) {
                        close(i); nalStart = i; payload = i + 4; i += 4; continue
                    }
                }
                i++
            }
            // Flushes the last NAL, which runs to the end of the buffer.
            close(bs.size)
            // Without an SPS the result is null, and process drops the packet.
            val spsBytes = sps ?: return null
            return spsBytes to pps
        }
    }
}

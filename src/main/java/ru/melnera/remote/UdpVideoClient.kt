/*
 * Receives a video stream over UDP from one host and port, reassembles numbered chunks into whole
 * frames and hands each frame to onFrame. start stops any earlier session, resolves the peer,
 * decodes the hex token and opens a socket. It then starts run and keepAlive on daemon threads,
 * and both read the shared running flag and socket. stop clears these and closes the socket to
 * wake a blocked receive, and both callbacks run on the receive thread.
 */
package ru.melnera.remote

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException

class UdpVideoClient {
    @Volatile
    var running = false
    private var receivedFrames: Long = 0
    private var droppedFrames: Long = 0
    var socket: DatagramSocket? = null
    var worker: Thread? = null

    var address: InetAddress? = null
    var port: Int = 0
    var token: ByteArray = ByteArray(0)
    private val hello = byteArrayOf('Z'.code.toByte(), 'R'.code.toByte(), 'U'.code.toByte(), 1)

    var onFrame: ((data: ByteArray, key: Boolean, seq: Long) -> Unit)? = null
    var onStats: ((droppedFrames: Int, receivedFrames: Int) -> Unit)? = null

    fun start(deviceId: String, tokenHex: String, host: String, p: Int) {
        stop()
        address = InetAddress.getByName(if (host.contains(":") && host.contains(".")) host.substringBefore(":") else host)
        port = p
        // Each pair of hex digits becomes one byte, so 0a1f gives 0x0a and 0x1f; a non-hex digit
        // throws here, before running is set.
        token = tokenHex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

        running = true
        // The one-second timeout makes receive return regularly so the loop can see running turn
        // false.
        socket = DatagramSocket().apply { soTimeout = 1000 }
        runCatching {
            // Receive loop: reassembles chunked packets into whole frames
            worker = Thread { run() }.apply { isDaemon = true }
            worker?.start()

            // Re-sends the hello every two seconds while running
            Thread { keepAlive() }.apply { isDaemon = true }.start()
        }
    }

    /** Receive loop: reassembles chunked packets into whole frames until [running] turns false. */
    fun run() {
        val buffer = ByteArray(2048)
        val pending = HashMap<Int, PendingFrame>()
        var lastCleanup = System.currentTimeMillis()
        while (running) {
            val socketRef = socket ?: break
            try {
                val packet = DatagramPacket(buffer, buffer.size)
                socketRef.receive(packet)
                if (packet.address != address || packet.port != port) continue
                if (packet.length < 14 || buffer[0] != 'Z'.code.toByte() || buffer[1] != 'R'.code.toByte() || buffer[2] != 'V'.code.toByte() || buffer[3] != 1.toByte()) continue
                // Header: 4-byte sequence, 2-byte chunk index, 2-byte chunk count, flags (bit 0 = key frame)
                val seq = ((buffer[4].toInt() and 0xff) shl 24) or ((buffer[5].toInt() and 0xff) shl 16) or
                    ((buffer[6].toInt() and 0xff) shl 8) or (buffer[7].toInt() and 0xff)
                val chunkIndex = ((buffer[8].toInt() and 0xff) shl 8) or (buffer[9].toInt() and 0xff)
                val chunkCount = ((buffer[10].toInt() and 0xff) shl 8) or (buffer[11].toInt() and 0xff)
                val key = (buffer[12].toInt() and 0x01) == 0x01
                val dataLength = packet.length - 14
                // Rejects a zero chunk count, an index at or past the count, and a packet carrying
                // nothing after the 14-byte header.
                if (chunkCount <= 0 || chunkIndex >= chunkCount || dataLength <= 0) continue
                val frame = pending.getOrPut(seq) { PendingFrame(chunkCount, key) }
                // A chunk whose count disagrees with the first chunk seen for this sequence
                // discards the whole partial frame.
                if (frame.chunkCount != chunkCount) {
                    pending.remove(seq)
                    continue
                }
                // The chunk is copied out because buffer is reused by the next receive; a repeated
                // index overwrites its earlier copy, so the map size counts distinct chunks only.
                frame.chunks[chunkIndex] = buffer.copyOfRange(14, packet.length)
                if (frame.chunks.size == frame.chunkCount) {
                    pending.remove(seq)
                    // Chunks are joined in index order; three chunks of 1000, 1000 and 200 bytes
                    // give a 2200-byte frame.
                    val out = ByteArray(frame.chunks.values.sumOf { it.size })
                    var offset = 0
                    repeat(frame.chunkCount) { idx -> frame.chunks[idx]?.let { it.copyInto(out, offset); offset += it.size } }
                    receivedFrames++
                    onFrame?.invoke(out, frame.key, seq.toLong())
                }
                val now = System.currentTimeMillis()
                // Reached only after a packet gets this far, at most about every half second;
                // partial frames older than 250 ms are discarded and counted as dropped, then
                // onStats reports both running totals.
                if (now - lastCleanup > 500) {
                    try {
                        val iter = pending.entries.iterator()
                        while (iter.hasNext()) { if (now - iter.next().value.startedAt > 250) { iter.remove(); droppedFrames++ } }
                        onStats?.invoke(droppedFrames.toInt(), receivedFrames.toInt())
                    } finally {
                        lastCleanup = now
                    }
                }
            } catch (e: SocketTimeoutException) {
            } catch (e: Throwable) {
            }
        }
    }

    /** Re-sends the hello every two seconds while running. */
    fun keepAlive() {
        // The thread ends with its own socket, so a stop and a quick start leave one keep-alive.
        val own = socket
        while (running && socket === own) {
            // The first hello goes out only after this first two-second sleep, not at start.
            Thread.sleep(2000L)
            if (socket === own) sendHello()
        }
    }

    /**
     * Collects the chunks of one sequence number; startedAt is set when its first chunk arrives
     * and drives the 250 ms expiry.
     */
    class PendingFrame(val chunkCount: Int, val key: Boolean) {
        val chunks: HashMap<Int, ByteArray> = HashMap(chunkCount)
        val startedAt: Long = System.currentTimeMillis()
    }

    fun sendHello() {
        runCatching {
            val helloData = hello + token
            socket?.send(DatagramPacket(helloData, helloData.size, address, port))
        }
    }

    /**
     * Closing the socket makes a blocked receive throw, which the loop catches before it exits on
     * running being false; the join waits at most 300 ms.
     */
    fun stop() {
        running = false
        socket?.runCatching { close() }
        socket = null
        worker?.runCatching { join(300) }
        worker = null
    }
}

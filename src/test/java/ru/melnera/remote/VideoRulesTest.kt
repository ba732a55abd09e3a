/*
 * Feeds hand-built UDP chunks to a UdpVideoClient whose fields are set directly, so it sends no
 * hello, and reads whole frames from a queue that its onFrame fills. A second test lets a client
 * run its own start and stop and counts the hellos a local socket receives. The last test checks
 * H264Decoder.findSpsPps on byte arrays.
 */
package ru.melnera.remote

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * How UDP chunks become frames (order, repeats, a changed count, strangers and bad magic), and how
 * the H.264 decoder finds the parameter sets it starts from.
 */
class VideoRulesTest {
    /**
     * Plays the agent: the receiver's port is this socket's port, and a packet sent from any other
     * socket is the stranger's case.
     */
    private val agent = DatagramSocket(0, InetAddress.getByName("127.0.0.1"))
    private val frames = LinkedBlockingQueue<Pair<ByteArray, Boolean>>()
    private val receiver = UdpVideoClient().apply {
        address = InetAddress.getByName("127.0.0.1")
        port = agent.localPort
        socket = DatagramSocket()
        running = true
        onFrame = { data, key, _ -> frames.add(data to key) }
        worker = Thread { run() }.apply { start() }
    }

    /**
     * The header is 14 bytes: 3 magic bytes, version 1, a 4-byte seq, 2-byte index and count, the
     * key flag and a 0. The 20 ms pause keeps packets arriving in the order they were sent.
     */
    private fun chunk(seq: Int, index: Int, count: Int, key: Boolean, data: ByteArray, magic: String = "ZRV", from: DatagramSocket = agent) {
        val head = ByteBuffer.allocate(14).put(magic.toByteArray()).put(1).putInt(seq).putShort(index.toShort())
            .putShort(count.toShort()).put(if (key) 1 else 0).put(0).array()
        from.send(DatagramPacket(head + data, 14 + data.size, InetAddress.getByName("127.0.0.1"), receiver.socket!!.localPort))
        Thread.sleep(20)
    }

    @Test
    fun chunksAreJoinedInIndexOrderOnce() {
        chunk(7, 2, 3, true, "cc".toByteArray())
        chunk(7, 0, 3, true, "aa".toByteArray())
        // A repeat of index 0; the result "AAbbcc" shows the later copy replaces the earlier one.
        chunk(7, 0, 3, true, "AA".toByteArray())
        chunk(7, 1, 3, true, "bb".toByteArray())
        // The frame appears only once all three indexes are in, joined by index rather than by
        // arrival order.
        val (data, key) = frames.poll(2, TimeUnit.SECONDS)!!
        assertArrayEquals("AAbbcc".toByteArray(), data)
        assertEquals(true, key)
        // A frame whose count changes midway, a stranger's packet and a wrong magic give nothing.
        chunk(8, 0, 2, false, "x".toByteArray())
        // Same seq, but with count 3 after 2, so the frame never completes.
        chunk(8, 1, 3, false, "y".toByteArray())
        DatagramSocket().use { chunk(9, 0, 1, false, "z".toByteArray(), from = it) }
        chunk(10, 0, 1, false, "z".toByteArray(), magic = "ZRX")
        assertNull(frames.poll(500, TimeUnit.MILLISECONDS))
        receiver.stop(); agent.close()
    }

    @Test
    fun aQuickRestartLeavesOneHelloEveryTwoSeconds() {
        receiver.stop()
        val client = UdpVideoClient()
        client.start("phone", "00ff", "127.0.0.1", agent.localPort)
        Thread.sleep(500)
        client.stop()
        client.start("phone", "00ff", "127.0.0.1", agent.localPort)
        // A 100 ms timeout makes receive throw, which runCatching swallows, so the loop runs until
        // the 5 s deadline.
        agent.soTimeout = 100
        var hellos = 0
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) runCatching { agent.receive(DatagramPacket(ByteArray(64), 64)); hellos++ }
        client.stop(); agent.close()
        // The count must be exact, so a hello loop left over from the first start would fail it.
        assertEquals(2, hellos)
    }

    @Test
    fun spsAndPpsAreFoundAfterEitherStartCode() {
        val sps = byteArrayOf(0, 0, 0, 1, 0x67, 1, 2)
        val pps = byteArrayOf(0, 0, 1, 0x68, 3)
        val slice = byteArrayOf(0, 0, 0, 1, 0x65, 9, 9)
        // The SPS is found past the leading slice with its 4-byte start code, and the PPS with its
        // 3-byte one; the start codes stay in the returned arrays.
        val (foundSps, foundPps) = H264Decoder.findSpsPps(slice + sps + pps + sps)!!
        assertArrayEquals(sps, foundSps)
        assertArrayEquals(pps, foundPps)
        // A delta frame with no SPS gives nothing to start a decoder from.
        assertNull(H264Decoder.findSpsPps(slice + pps))
    }
}

/*
 * Stand-in for the ZRemote agent that runs on the Windows PC. The real agent commands another
 * machine (screen capture, input, files, power), so it is not rebuilt: this plain stand-in serves
 * the paths the app calls, in the shape the app parses, keeps what the app sends so that a result
 * can be seen, and can serve TLS with a certificate it makes (its SHA-256 goes into the pairing).
 */
package ru.melnera.stubs

import io.javalin.Javalin
import io.javalin.http.BadRequestResponse
import io.javalin.http.Context
import io.javalin.http.ForbiddenResponse
import io.javalin.http.NotFoundResponse
import io.javalin.http.ServiceUnavailableResponse
import io.javalin.http.UnauthorizedResponse
import io.javalin.websocket.WsContext
import java.awt.Color as AwtColor
import java.awt.GradientPaint
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketAddress
import java.nio.ByteBuffer
import java.nio.file.Files
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import java.security.KeyStore
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import org.eclipse.jetty.server.HttpConfiguration
import org.eclipse.jetty.server.HttpConnectionFactory
import org.eclipse.jetty.server.SecureRequestCustomizer
import org.eclipse.jetty.server.ServerConnector
import org.eclipse.jetty.server.SslConnectionFactory
import org.eclipse.jetty.util.ssl.SslContextFactory
import org.json.JSONArray
import org.json.JSONObject

class AgentStub(val pin: String = "246810", val tls: Boolean = false, val name: String = "STAND-IN-PC", val udp: Boolean = false) {
    /** Every text message the app sent over `/ws`, in order. */
    val received = CopyOnWriteArrayList<String>()
    /** Crash reports posted to `/crash`. */
    val crashes = CopyOnWriteArrayList<String>()
    /** Files uploaded to `/files/upload`, by their path on the PC as Windows writes it (`C:\notes.txt`, `C:\Документы\notes.txt`). */
    val uploads = ConcurrentHashMap<String, ByteArray>()
    /** The PC's shared folder, its drive C: and the project's folder: an upload with no folder goes here; removed on [stop]. */
    val filesRoot: File = Files.createTempDirectory("agent-stub-files").toFile().apply {
        File(this, "Документы").mkdirs()
        File(this, "Документы/заметки.txt").writeText("Купить хлеб и молоко\n")
    }
    /**
     * The PC's drives, each a folder of this machine: `/files` lists them at its top with the free
     * space of that folder's file system, as a Windows PC's agent lists its disks; removed on [stop].
     */
    val drives: Map<String, File> = linkedMapOf("C:" to filesRoot, "D:" to Files.createTempDirectory("agent-stub-d").toFile())
    /** The PC's clipboard: `GET /clipboard` serves it, `POST /clipboard` replaces it. */
    @Volatile var clipboard: String = ""
    /** Power actions posted to `/power` (SLEEP, REBOOT, …), in order. */
    val powerActions = CopyOnWriteArrayList<String>()
    /** The games `/games` lists: id to (title, subtitle). */
    val games = linkedMapOf("chess" to ("Шахматы" to "Настольная"), "racing" to ("Гонки" to "Аркада"), "puzzle" to ("Головоломка" to "Логика"))
    /** Ids of the games running now: `/games/launch` adds one, `/games/stop` takes it away. */
    val runningGames: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** The idle and total jiffies of the last `/stats`, so that the CPU share covers the time between two polls. */
    private var lastCpu = 0L to 0L
    /** The PC's windows; activating one brings it to the front. */
    val windows = listOf(1001L to "Блокнот — заметки.txt" to "notepad.exe", 1002L to "Проводник" to "explorer.exe")
    @Volatile var foreground = 1002L
    /** The TV box the agent reaches: false makes `/box/status` say connected false and the other `/box` paths answer 503. */
    @Volatile var boxConnected = true
    /** The box's volume, 0..25 (the box's own scale): `/box/volume` steps it by `delta` or sets it with `set`. */
    @Volatile var boxVolume = 10
    /** The package (or link) in front on the box: `/box/launch` replaces it with the target it gets. */
    @Volatile var boxForeground = "ru.sberdevices.starlauncher"
    @Volatile var boxName = "STAND-IN-BOX"
    /** The box's battery in percent; -1, as a box on mains has none. */
    @Volatile var boxBattery = -1
    /** Targets posted to `/box/launch`, in order. */
    val boxLaunches = CopyOnWriteArrayList<String>()
    /** Reboots asked through `/box/reboot`; each one keeps the box away for [BOX_REBOOT_MS]. */
    @Volatile var boxReboots = 0
    /** False: the box refuses a reboot (its adb denies it), so `/box/reboot` answers 403 and the box stays up. */
    @Volatile var boxAllowsReboot = true
    @Volatile private var boxBackAt = 0L
    /** True while a reboot asked through `/box/reboot` is still running. */
    val boxRebooting: Boolean get() = System.currentTimeMillis() < boxBackAt
    /** Devices that connected to `/ws`, by address, as `/devices` lists them. */
    val devices = ConcurrentHashMap<String, JSONObject>()
    private val deviceOf = ConcurrentHashMap<WsContext, String>()
    /** The AI providers' balances the agent reports: id to (label, balance, currency). */
    val balances = ConcurrentHashMap(mapOf("anthropic" to Triple("Anthropic", 12.5, "USD")))
    /** The OpenCode-style server the agent proxies under `/oc`; its project takes in the shared folder too. */
    val openCode = OpenCodeStub().also { it.folder = filesRoot }
    private val streaming = ConcurrentHashMap<WsContext, Boolean>()
    val sockets = CopyOnWriteArrayList<WsContext>()
    var port = 0
        private set
    private var app: Javalin? = null
    /** The UDP video socket, and the phone that said hello on it with the PIN's token. */
    private val udpSocket: DatagramSocket? = if (udp) DatagramSocket(0, InetAddress.getByName("127.0.0.1")) else null
    @Volatile var udpPeer: SocketAddress? = null
    /** Frames sent over UDP so far. */
    @Volatile var udpFrames = 0
    private val keyStore: File? = if (tls) makeKeyStore() else null

    /** SHA-256 of the certificate, 64 hex digits; null without TLS. */
    val fingerprint: String? = keyStore?.let { file ->
        val ks = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, PASSWORD.toCharArray()) } }
        MessageDigest.getInstance("SHA-256").digest(ks.getCertificate("agent").encoded).joinToString("") { "%02x".format(it) }
    }

    /** The pairing link the agent's window shows as a QR code. */
    fun link(host: String = "127.0.0.1") = "zremote://pair?host=$host&port=$port&pin=$pin" +
        (if (tls) "&tls=1&fp=$fingerprint" else "")

    fun start(port: Int = 0): AgentStub {
        val server = Javalin.create { cfg ->
            cfg.showJavalinBanner = false
            keyStore?.let { ks ->
                cfg.jetty.addConnector { server, _ ->
                    val ssl = SslContextFactory.Server().apply {
                        keyStorePath = ks.absolutePath
                        setKeyStorePassword(PASSWORD)
                        keyStoreType = "PKCS12"
                    }
                    // The certificate names no host, so the SNI host check is off.
                    val https = HttpConfiguration().apply { addCustomizer(SecureRequestCustomizer().apply { isSniHostCheck = false }) }
                    ServerConnector(server, SslConnectionFactory(ssl, "http/1.1"), HttpConnectionFactory(https))
                        .apply { host = "127.0.0.1"; this.port = port }
                }
            }
        }
        server.before { ctx -> if (ctx.queryParam("pin") != pin) throw UnauthorizedResponse("wrong pin") }
        server.wsBeforeUpgrade("/ws") { ctx -> if (ctx.queryParam("pin") != pin) throw UnauthorizedResponse("wrong pin") }
        server.ws("/ws") { ws ->
            ws.onConnect { ctx ->
                ctx.enableAutomaticPings()
                sockets.add(ctx)
                seen(ctx)
                ctx.send(JSONObject().put("t", "hello").put("w", WIDTH).put("h", HEIGHT).put("name", name)
                    .put("h264", false).put("udp", udp).put("udpPort", udpSocket?.localPort ?: 8779).toString())
            }
            ws.onMessage { ctx ->
                received.add(ctx.message())
                val msg = JSONObject(ctx.message())
                when (msg.optString("t")) {
                    "ping" -> ctx.send(JSONObject().put("t", "pong").put("ts", msg.optLong("ts")).toString())
                    "udp" -> ctx.send(JSONObject().put("t", "udp").put("ok", udpSocket != null && msg.optBoolean("on"))
                        .put("port", udpSocket?.localPort ?: 0).toString())
                    "screen" -> if (msg.optBoolean("on")) startFrames(ctx, msg.optInt("fps", 30)) else streaming.remove(ctx)
                }
            }
            ws.onClose { ctx -> sockets.remove(ctx); streaming.remove(ctx); deviceOf.remove(ctx) }
        }
        routes(server)
        udpSocket?.let { sock -> Thread({ receiveUdpHellos(sock) }, "agent-stub-udp").apply { isDaemon = true }.start() }
        server.start("127.0.0.1", port)
        this.port = if (tls) (server.jettyServer().server().connectors[0] as ServerConnector).localPort else server.port()
        app = server
        return this
    }

    /** The HTTP paths of the agent; later parts of the app add theirs here. */
    private fun routes(server: Javalin) {
        openCode.register(server)
        server.get("/stats") { ctx -> ctx.sendJson(stats()) }
        server.get("/clipboard") { ctx -> ctx.sendJson(JSONObject().put("text", clipboard)) }
        server.post("/clipboard") { ctx -> clipboard = ctx.body(); ctx.sendJson(JSONObject().put("ok", true)) }
        server.post("/power") { ctx ->
            powerActions.add(ctx.queryParam("action")?.takeIf { it.isNotBlank() } ?: throw BadRequestResponse("no action"))
            ctx.sendJson(JSONObject().put("ok", true))
        }
        server.get("/games") { ctx ->
            ctx.sendJson(JSONObject().put("games", JSONArray(games.map { (id, g) ->
                JSONObject().put("id", id).put("title", g.first).put("subtitle", g.second).put("running", id in runningGames) })))
        }
        server.post("/games/launch") { ctx ->
            gameReply(ctx) { id, title -> if (runningGames.add(id)) "$title запущена" else "$title уже запущена" }
        }
        server.post("/games/stop") { ctx ->
            gameReply(ctx) { id, title -> if (runningGames.remove(id)) "$title остановлена" else "$title не была запущена" }
        }
        server.get("/files") { ctx ->
            val listing = JSONObject().put("root", "").put("project", windowsPath(filesRoot))
            // The top lists the drives, with no parent.
            if (ctx.queryParam("path").isNullOrBlank()) return@get ctx.sendJson(listing.put("path", "").put("parent", JSONObject.NULL)
                .put("entries", JSONArray(drives.map { (letter, dir) ->
                    JSONObject().put("name", letter).put("dir", true).put("drive", true).put("free", dir.usableSpace).put("path", "$letter\\")
                })))
            val dir = onDrive(ctx.queryParam("path"))
            if (!dir.isDirectory) throw NotFoundResponse("no such folder")
            val path = windowsPath(dir)
            val entries = dir.listFiles().orEmpty().sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() })).map { f ->
                JSONObject().put("name", f.name).put("dir", f.isDirectory).put("size", if (f.isDirectory) 0L else f.length())
                    .put("modified", Instant.ofEpochMilli(f.lastModified()).toString()).put("path", windowsPath(f))
            }
            // A drive's top goes back to the drives.
            ctx.sendJson(listing.put("path", path).put("parent", if (dir in drives.values.map { it.canonicalFile }) "" else windowsPath(dir.parentFile))
                .put("entries", JSONArray(entries)))
        }
        server.get("/files/download") { ctx ->
            val file = onDrive(ctx.queryParam("path"))
            if (!file.isFile) throw NotFoundResponse("no such file")
            ctx.contentType("application/octet-stream")
            file.inputStream().use { it.copyTo(ctx.outputStream()) }
        }
        server.get("/provider/balance") { ctx ->
            ctx.sendJson(JSONObject().put("providers", JSONArray(balances.map { (id, b) ->
                JSONObject().put("id", id).put("label", b.first).put("balance", b.second).put("currency", b.third).put("limit", JSONObject.NULL) })))
        }
        server.get("/services") { ctx ->
            ctx.sendJson(JSONObject().put("agent", JSONObject().put("ok", true).put("port", port))
                .put("opencode", JSONObject().put("ok", true).put("mode", "stand-in"))
                .put("video", JSONObject().put("udp", udp).put("udpClients", if (udpPeer != null) 1 else 0).put("capture", "AWT · JPEG")))
        }
        server.get("/devices") { ctx ->
            ctx.sendJson(JSONObject().put("devices", JSONArray(devices.values.map { d ->
                JSONObject(d.toString()).put("online", d.getString("id") in deviceOf.values) })))
        }
        server.post("/crash") { ctx -> crashes.add(ctx.body()); ctx.result("ok") }
        server.get("/windows") { ctx ->
            val list = windows.map { (hw, process) -> JSONObject().put("handle", hw.first).put("title", hw.second)
                .put("process", process).put("minimized", false) }
            ctx.sendJson(JSONObject().put("foreground", windows.first { it.first.first == foreground }.first.second).put("windows", JSONArray(list)))
        }
        server.post("/windows/activate") { ctx -> foreground = ctx.queryParam("handle")!!.toLong(); ctx.sendJson(JSONObject().put("ok", true)) }
        server.get("/box/status") { ctx -> ctx.sendJson(boxState()) }
        server.get("/box/volume") { ctx ->
            val set = ctx.queryParam("set")?.let { it.toIntOrNull() ?: throw BadRequestResponse("bad set") }
            val delta = ctx.queryParam("delta")?.let { it.toIntOrNull() ?: throw BadRequestResponse("bad delta") } ?: 0
            boxOnline()
            changeBoxVolume(set, delta)
            ctx.sendJson(boxState())
        }
        server.post("/box/launch") { ctx ->
            val target = ctx.queryParam("target")?.takeIf { it.isNotBlank() } ?: throw BadRequestResponse("no target")
            boxOnline()
            boxLaunches.add(target)
            boxForeground = target
            ctx.sendJson(boxState().put("ok", true))
        }
        server.post("/box/reboot") { ctx ->
            boxOnline()
            if (!boxAllowsReboot) throw ForbiddenResponse("Приставка отклонила перезагрузку")
            boxReboots++
            boxBackAt = System.currentTimeMillis() + BOX_REBOOT_MS
            ctx.sendJson(JSONObject().put("ok", true))
        }
        server.post("/files/upload") { ctx ->
            // No folder means the shared folder, as for a file dropped on the screen.
            val dir = ctx.queryParam("path").takeUnless { it.isNullOrBlank() }?.let(::onDrive) ?: filesRoot.canonicalFile
            val file = File(dir, ctx.queryParam("name").orEmpty()).canonicalFile
            // The name is one plain file name: no folders, no "." or "..".
            if (file.parentFile != dir) throw BadRequestResponse("bad name")
            val bytes = ctx.bodyAsBytes()
            dir.mkdirs()
            file.writeBytes(bytes)
            uploads[windowsPath(file)] = bytes
            ctx.sendJson(JSONObject().put("ok", true))
        }
    }

    /** The reply to a start or stop of the game `id`: one step saying what was done, or ok false for an unknown game. */
    private fun gameReply(ctx: Context, act: (String, String) -> String) {
        val id = ctx.queryParam("id").orEmpty()
        val game = games[id] ?: return ctx.status(404).sendJson(JSONObject().put("ok", false).put("error", "Игра «$id» не найдена"))
        val step = JSONObject().put("name", "Игра").put("detail", act(id, game.first))
        ctx.sendJson(JSONObject().put("ok", true).put("error", JSONObject.NULL).put("steps", JSONArray().put(step)))
    }

    /** The box as `/box/status` reports it: only connected false while it is away or rebooting. */
    private fun boxState(): JSONObject =
        if (!boxConnected || boxRebooting) JSONObject().put("connected", false)
        else JSONObject().put("connected", true).put("volume", boxVolume).put("foreground", boxForeground)
            .put("deviceName", boxName).put("battery", boxBattery)

    /** Refuses a command with 503 while the box is away or rebooting. */
    private fun boxOnline() {
        if (!boxConnected) throw ServiceUnavailableResponse("Приставка не подключена")
        if (boxRebooting) throw ServiceUnavailableResponse("Приставка перезагружается")
    }

    /** [set] when given, else the volume stepped by [delta]; kept within 0..25. */
    @Synchronized private fun changeBoxVolume(set: Int?, delta: Int) {
        boxVolume = (set ?: (boxVolume + delta)).coerceIn(0, 25)
    }

    /** The folder of this machine that [path] names on the PC (`C:\Документы`, parts split by `\` or `/`); an unknown drive or a path out of its drive is refused. */
    private fun onDrive(path: String?): File {
        val parts = path.orEmpty().replace('\\', '/')
        val root = drives[parts.substringBefore('/')]?.canonicalFile ?: throw NotFoundResponse("no such drive")
        val file = File(root, parts.substringAfter('/', "")).canonicalFile
        if (file != root && !file.path.startsWith(root.path + File.separator)) throw BadRequestResponse("path outside the drive")
        return file
    }

    /** [file]'s path on the PC as Windows writes it: `C:\` for a drive's top, `C:\Документы\заметки.txt` below. */
    private fun windowsPath(file: File): String {
        val (letter, root) = drives.entries.first { (_, dir) -> file.canonicalFile.startsWith(dir.canonicalFile) }
        return "$letter\\" + file.canonicalFile.relativeTo(root.canonicalFile).path.replace(File.separatorChar, '\\')
    }

    /** This machine's figures: CPU, memory, uptime and processes from /proc, the disk of `/`; the network is not measured. */
    private fun stats(): JSONObject {
        val mem = proc("meminfo").associate { it.substringBefore(':') to (it.substringAfter(':').trim().substringBefore(' ').toLongOrNull() ?: 0L) }
        val totalKb = mem["MemTotal"] ?: 0L
        val usedKb = totalKb - (mem["MemAvailable"] ?: mem["MemFree"] ?: 0L)
        val disk = File("/")
        return JSONObject().put("pc", name).put("cores", Runtime.getRuntime().availableProcessors())
            .put("uptimeSeconds", proc("uptime").firstOrNull()?.substringBefore(' ')?.toDoubleOrNull()?.toLong() ?: 0L)
            .put("memoryTotalMb", totalKb / 1024).put("memoryUsedMb", usedKb / 1024)
            .put("memoryPercent", if (totalKb > 0) usedKb * 100 / totalKb else 0L)
            .put("cpu", cpuPercent())
            .put("diskTotalGb", disk.totalSpace shr 30).put("diskFreeGb", disk.freeSpace shr 30)
            .put("networkMbps", 0.0)
            .put("processes", File("/proc").list()?.count { n -> n.all { it.isDigit() } } ?: 0)
    }

    /** The busy share of all CPUs, in percent to one decimal, since the last call (since boot on the first), from /proc/stat. */
    @Synchronized private fun cpuPercent(): Double {
        // user nice system idle iowait irq softirq steal; guest time is already counted in user and nice.
        val jiffies = proc("stat").firstOrNull { it.startsWith("cpu ") }?.trim()?.split(Regex("\\s+"))?.drop(1)?.take(8)
            ?.map { it.toLong() } ?: return 0.0
        val idle = jiffies[3] + jiffies.getOrElse(4) { 0L }
        val total = jiffies.sum()
        val (lastIdle, lastTotal) = lastCpu
        lastCpu = idle to total
        val dt = total - lastTotal
        return if (dt > 0) Math.round((dt - (idle - lastIdle)) * 1000.0 / dt) / 10.0 else 0.0
    }

    private fun proc(name: String): List<String> = runCatching { File("/proc/$name").readLines() }.getOrDefault(emptyList())

    /** Records the device that opened [ctx]: its first connection, or one more. */
    private fun seen(ctx: WsContext) {
        val now = System.currentTimeMillis() / 1000
        val address = (ctx.session.remoteAddress as InetSocketAddress).hostString
        deviceOf[ctx] = address
        devices.compute(address) { _, d ->
            (d ?: JSONObject().put("firstSeen", now).put("connections", 0)).put("id", address).put("name", "Телефон")
                .put("address", address).put("transport", if (tls) "wss" else "ws")
                .put("lastSeen", now).apply { put("connections", optInt("connections") + 1) }
        }
    }

    /** Stops like a PC that goes away: open sockets get 1001 (going away), not a normal close. */
    fun stop() {
        sockets.forEach { runCatching { it.closeSession(1001, "agent stopped") } }
        sockets.clear()
        app?.stop()
        app = null
        udpSocket?.close()
        drives.values.forEach { it.deleteRecursively() }
    }

    /** A hello is `ZRU\1` and the first 8 bytes of SHA-256("zremote-udp:" + PIN); others are ignored. */
    private fun receiveUdpHellos(sock: DatagramSocket) {
        val token = MessageDigest.getInstance("SHA-256").digest("zremote-udp:$pin".toByteArray()).copyOf(8)
        val buf = ByteArray(64)
        while (!sock.isClosed) {
            val packet = DatagramPacket(buf, buf.size)
            runCatching { sock.receive(packet) }.onFailure { return }
            val data = buf.copyOf(packet.length)
            if (data.size == 12 && String(data, 0, 3) == "ZRU" && data[3] == 1.toByte() && data.copyOfRange(4, 12).contentEquals(token))
                udpPeer = packet.socketAddress
        }
    }

    /** One video packet over UDP: chunks of at most 1200 bytes, each `ZRV\1`, seq, index, count, flags, 0. */
    private fun sendUdp(peer: SocketAddress, seq: Int, packet: ByteArray) {
        val count = (packet.size + 1199) / 1200
        for (i in 0 until count) {
            val part = packet.copyOfRange(i * 1200, minOf(packet.size, (i + 1) * 1200))
            val head = ByteBuffer.allocate(14).put("ZRV".toByteArray()).put(1).putInt(seq).putShort(i.toShort())
                .putShort(count.toShort()).put(1).put(0).array()
            runCatching { udpSocket!!.send(DatagramPacket(head + part, 14 + part.size, peer)) }
        }
        udpFrames++
    }

    /**
     * Real JPEG frames of a picture the stand-in draws (a gradient with a moving bar and a
     * counter), at up to 10 fps, while the app keeps the screen on: the 13-byte header (kind 1 =
     * JPEG, width, height, flags) and the image, over UDP once the app said hello there.
     */
    private fun startFrames(ctx: WsContext, fps: Int) {
        if (streaming.put(ctx, true) != null) return
        Thread({
            var n = 0
            while (streaming.containsKey(ctx) && ctx.session.isOpen) {
                val jpeg = frame(n++)
                val packet = ByteBuffer.allocate(13 + jpeg.size).put(1).putInt(FRAME_W).putInt(FRAME_H).putInt(1).put(jpeg)
                val peer = udpPeer
                if (peer != null) sendUdp(peer, n, packet.array()) else runCatching { ctx.send(ByteBuffer.wrap(packet.array())) }
                Thread.sleep(1000L / fps.coerceIn(1, 10))
            }
        }, "agent-stub-frames").apply { isDaemon = true }.start()
    }

    private fun frame(n: Int): ByteArray {
        val img = BufferedImage(FRAME_W, FRAME_H, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.paint = GradientPaint(0f, 0f, AwtColor(11, 18, 32), FRAME_W.toFloat(), FRAME_H.toFloat(), AwtColor(56, 232, 200))
        g.fillRect(0, 0, FRAME_W, FRAME_H)
        g.color = AwtColor.WHITE
        g.fillRect((n * 8) % FRAME_W, FRAME_H / 2 - 10, 40, 20)
        g.drawString("$name · кадр $n", 12, 24)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
    }

    private fun Context.sendJson(o: JSONObject) { contentType("application/json"); result(o.toString()) }

    companion object {
        const val WIDTH = 1280
        const val HEIGHT = 720
        /** The frames are drawn small, to keep tests light; the app scales them up. */
        const val FRAME_W = 320
        const val FRAME_H = 180
        private const val PASSWORD = "zremote-stub"
        /** How long a rebooting box stays away. */
        const val BOX_REBOOT_MS = 2_000L

        /** A self-signed certificate made by the JDK's keytool, in a temporary PKCS12 store. */
        private fun makeKeyStore(): File {
            val file = File.createTempFile("agent-stub", ".p12").apply { delete(); deleteOnExit() }
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val p = ProcessBuilder(keytool, "-genkeypair", "-alias", "agent", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=zremote-agent", "-validity", "365", "-storetype", "PKCS12",
                "-keystore", file.path, "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start()
            val out = p.inputStream.bufferedReader().readText()
            check(p.waitFor() == 0) { "keytool failed: $out" }
            return file
        }

        /** Runs the stand-in alone: `[port] [pin] [tls] [udp]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = AgentStub(args.getOrElse(1) { "246810" }, "tls" in args, udp = "udp" in args)
                .start(args.getOrNull(0)?.toInt() ?: 8777)
            println("agent stand-in on 127.0.0.1:${stub.port}, pairing link: ${stub.link()}")
        }
    }
}

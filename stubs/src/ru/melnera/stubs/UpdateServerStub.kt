/*
 * Stand-in for the server the app updates itself from (Updater: BuildConfig.UPDATE_MANIFEST_URL, or
 * the `updateUrl` setting). It serves the manifest `/zremote/update.json` in the shape the app reads
 * (versionCode, versionName, notes, and a url relative to the manifest) and the APK it names: a real
 * package built for the version on offer by Debian's aapt (ru.melnera.remote with that versionCode
 * and versionName, and an asset of [apkBytes] random bytes standing for the code), sent in chunks at
 * [bytesPerSecond], as over a slow link, so that the download's progress can be seen. The version on
 * offer can be changed at any time, above or at the app's own 37.
 */
package ru.melnera.stubs

import io.javalin.Javalin
import io.javalin.http.NotFoundResponse
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random
import org.json.JSONObject

class UpdateServerStub(
    private val requestedPort: Int = 0,
    private val apkBytes: Int = 256 * 1024,
    private val bytesPerSecond: Int = 256 * 1024,
) {
    @Volatile var versionCode = 38
    @Volatile var versionName = "0.38"
    @Volatile var notes = "Быстрее подключается к компьютеру"
    /** The versionCode written into the APK itself; the manifest's when null. */
    @Volatile var apkVersionCode: Int? = null
    /** Requests received, as "GET /path". */
    val requests: MutableList<String> = CopyOnWriteArrayList()
    var port = 0
        private set
    private var app: Javalin? = null
    val manifestUrl: String get() = "http://127.0.0.1:$port/zremote/update.json"

    fun start(): UpdateServerStub {
        val server = Javalin.create { it.showJavalinBanner = false }
        server.before { ctx -> requests.add("${ctx.method()} ${ctx.path()}") }
        server.get("/zremote/update.json") { ctx ->
            ctx.contentType("application/json").result(JSONObject().put("versionCode", versionCode)
                .put("versionName", versionName).put("notes", notes).put("url", "ZRemote-$versionCode.apk").toString())
        }
        server.get("/zremote/{file}") { ctx ->
            val code = Regex("ZRemote-(\\d+)\\.apk").matchEntire(ctx.pathParam("file"))?.groupValues?.get(1)?.toInt()
                ?: throw NotFoundResponse("нет такого файла")
            val apk = buildApk(apkVersionCode ?: code, if (code == versionCode) versionName else "0.$code")
            // Straight to the servlet response: no compression, so the length is known to the app.
            val res = ctx.res()
            res.contentType = "application/vnd.android.package-archive"
            res.setContentLengthLong(apk.size.toLong())
            val out = res.outputStream
            val chunk = (bytesPerSecond / 10).coerceAtLeast(1024)
            for (from in apk.indices step chunk) {
                out.write(apk, from, minOf(chunk, apk.size - from))
                out.flush()
                Thread.sleep(100)
            }
        }
        server.start("127.0.0.1", requestedPort)
        port = server.port()
        app = server
        return this
    }

    fun stop() {
        app?.stop()
        app = null
    }

    /** Packages ru.melnera.remote at [code]/[name] with aapt against the framework's resources. */
    private fun buildApk(code: Int, name: String): ByteArray {
        val dir = Files.createTempDirectory("zremote-update").toFile()
        try {
            File(dir, "AndroidManifest.xml").writeText(
                """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="ru.melnera.remote"
                  |    android:versionCode="$code" android:versionName="$name" />""".trimMargin())
            File(dir, "assets").mkdirs()
            File(dir, "assets/code.bin").writeBytes(Random.nextBytes(apkBytes))
            val apk = File(dir, "ZRemote.apk")
            val p = ProcessBuilder("aapt", "package", "-f", "-M", "$dir/AndroidManifest.xml", "-A", "$dir/assets",
                "-I", FRAMEWORK, "-F", apk.path).redirectErrorStream(true).start()
            val out = p.inputStream.bufferedReader().readText()
            check(p.waitFor() == 0) { "aapt failed: $out" }
            return apk.readBytes()
        } finally {
            dir.deleteRecursively()
        }
    }

    companion object {
        const val FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

        /** Runs the stand-in alone: `[port] [versionCode]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = UpdateServerStub(args.getOrNull(0)?.toInt() ?: 8791)
            args.getOrNull(1)?.toInt()?.let { stub.versionCode = it; stub.versionName = "0.$it" }
            stub.start()
            println("update stand-in: manifest ${stub.manifestUrl} (version ${stub.versionCode})")
        }
    }
}

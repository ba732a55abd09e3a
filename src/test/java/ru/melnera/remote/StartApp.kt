package ru.melnera.remote

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.melnera.stubs.AgentStub

/**
 * The README's start: Robolectric plays the phone. It starts the agent stand-in, launches
 * MainActivity under ZRemoteApp with the stand-in's pairing link (or -Dzremote.link; -Dzremote.tls=true
 * makes the stand-in serve TLS), prints the texts on the screen and writes
 * target/start/screen.png. Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The agent stand-in on this machine; its pairing link is the one its QR code would carry.
        val agent = AgentStub(tls = System.getProperty("zremote.tls") == "true").start()
        val link = System.getProperty("zremote.link") ?: agent.link()
        val intent = Intent(app, MainActivity::class.java)
        if (link.isNotEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link))
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            // A few seconds of the app's life, for the connection to come up.
            repeat(30) { compose.mainClock.advanceTimeBy(100); Thread.sleep(100) }
            compose.waitForIdle()
            println("── ZRemote: texts on the screen ──")
            printTexts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            val out = File("target/start/screen.png").absoluteFile.apply { parentFile.mkdirs() }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("── screenshot: $out ──")
        }
        println("── the agent stand-in received: ${agent.received} ──")
        agent.stop()
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[$it]") }
        node.children.forEach(::printTexts)
    }
}

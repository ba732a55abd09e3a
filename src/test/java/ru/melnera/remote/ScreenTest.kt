package ru.melnera.remote

import android.app.Application
import android.content.ClipData
import android.content.ClipDescription
import android.net.Uri
import android.os.Looper
import android.view.DragEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.time.Duration
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.melnera.stubs.AgentStub

/** J8 video (WebSocket and UDP) and mouse, J9 held keys, J10 quality, J11 windows, J12 file drop. */
@RunWith(RobolectricTestRunner::class)
class ScreenTest {
    @get:Rule val compose = appComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val agent = AgentStub(udp = true).start()

    @Before fun setUp() { startedPrefs(app) }

    @After fun tearDown() = agent.stop()

    private fun sent(type: String) = agent.received.map(::JSONObject).filter { it.optString("t") == type }

    private fun openScreen(block: (ActivityScenario<MainActivity>) -> Unit) = launchWithLink(app, agent.link()).use { scenario ->
        compose.waitForText("Подключено · STAND-IN-PC")
        compose.onNodeWithText("Удалённый доступ").performClick()
        // The first frames arrive and the status pill shows the stream's figures.
        compose.waitForText("fps ·")
        block(scenario)
    }

    @Test
    fun framesShowAndTouchDrivesTheMouse() = openScreen {
        compose.onRoot().performTouchInput { click(center) }
        compose.waitUntil(5_000) { sent("click").isNotEmpty() }
        assertEquals("l", sent("click").last().getString("b"))
        assertTrue(sent("move").isNotEmpty())
        // The right click counts the hold in wall time.
        compose.onRoot().performTouchInput { down(center) }
        Thread.sleep(600)
        compose.onRoot().performTouchInput { up() }
        compose.waitUntil(5_000) { sent("click").any { it.getString("b") == "r" } }
        // A drag holds the left button from where it began to where it ended, further right.
        compose.onRoot().performTouchInput { swipe(center, center + Offset(120f, 0f), 300) }
        compose.waitUntil(5_000) { sent("up").isNotEmpty() }
        assertTrue(sent("up").last().getDouble("x") > sent("down").last().getDouble("x"))
        // Two fingers moving down together scroll up, one wheel step per 55 px.
        compose.onRoot().performTouchInput {
            down(0, center); down(1, center + Offset(60f, 0f))
            repeat(4) { moveBy(0, Offset(0f, 40f)); moveBy(1, Offset(0f, 40f)) }
            up(0); up(1)
        }
        compose.waitUntil(5_000) { sent("wheel").size >= 2 }
        assertEquals(listOf(-1, -1), sent("wheel").map { it.getInt("dy") })
    }

    @Test
    fun touchMapsToTheFrameAtFitAndWhenZoomed() = openScreen {
        // The frame fills the width at fit, so a quarter of the width is a quarter of the frame.
        compose.onRoot().performTouchInput { click(Offset(width / 4f, centerY)) }
        compose.waitUntil(5_000) { sent("click").isNotEmpty() }
        assertEquals(0.25, sent("click").last().getDouble("x"), 0.01)
        Thread.sleep(400)
        // A double tap zooms 2.5x about the centre, where it was tapped: the same spot is now
        // 0.1 of the width left of the centre.
        compose.onRoot().performTouchInput { click(center); advanceEventTime(100); click(center) }
        compose.waitForText("2.5x")
        Thread.sleep(400)
        val before = sent("click").size
        compose.onRoot().performTouchInput { click(Offset(width / 4f, centerY)) }
        compose.waitUntil(5_000) { sent("click").size > before }
        assertEquals(0.4, sent("click").last().getDouble("x"), 0.01)
    }

    @Test
    fun frameHeaderGivesTheSizeAndAnEmptyPacketShowsNothing() {
        val client = RemoteClient()
        fun packet(w: Int, h: Int, body: ByteArray) =
            java.nio.ByteBuffer.allocate(13).put(1).putInt(w).putInt(h).putInt(0).array() + body
        // A header alone is no frame and does not make the video ready.
        client.onVideoPacket(packet(320, 200, ByteArray(0)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, client.videoReady)
        val jpeg = java.io.ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(32, 20, android.graphics.Bitmap.Config.RGB_565)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, it)
        }.toByteArray()
        client.onVideoPacket(packet(320, 200, jpeg))
        compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); client.frame != null }
        assertEquals(1, client.frames)
        assertEquals(320 to 200, client.videoWidth to client.videoHeight)
    }

    @Test
    fun heldKeySendsDownThenUp() = openScreen {
        compose.onNodeWithContentDescription("Влево").performTouchInput { down(center); up() }
        compose.waitUntil(5_000) { sent("key").size >= 2 }
        assertEquals(listOf(37 to true, 37 to false), sent("key").map { it.getInt("vk") to it.getBoolean("d") })
    }

    // A dialog holding a text field never gets idle in Robolectric on screens wider than 320dp
    // (robolectric/robolectric#8460), so this one test runs on a narrow screen.
    @Test @Config(qualifiers = "w320dp-h891dp")
    fun keyboardSheetSendsTextTapsAndCombos() = openScreen {
        compose.onNodeWithContentDescription("Клавиатура").performClick()
        compose.onNodeWithText("Ctrl+C").performClick()
        compose.onNodeWithText("Enter").performClick()
        compose.onNode(hasSetTextAction()).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("привет")) }
        compose.onNodeWithText("Отправить").performClick()
        compose.waitUntil(5_000) { sent("text").isNotEmpty() }
        assertEquals("привет", sent("text").single().getString("s"))
        assertEquals(listOf("ctrl"), sent("combo").single().getJSONArray("mods").let { m -> List(m.length()) { m.getString(it) } })
        assertEquals(67, sent("combo").single().getInt("vk"))
        assertEquals(13, sent("tap").single().getInt("vk"))
        // The field is cleared after sending, and an empty field sends nothing more.
        compose.onNodeWithText("Отправить").performClick()
        compose.waitForIdle()
        assertEquals(1, sent("text").size)
    }

    @Test
    fun qualitySheetRequestsTheChosenMode() = openScreen {
        compose.onNodeWithText("JPEG").performClick()
        compose.onNodeWithText("60 fps").performClick()
        compose.waitUntil(5_000) { sent("screen").any { it.optInt("fps") == 60 } }
        val last = sent("screen").last { it.optInt("fps") == 60 }
        assertEquals("h264", last.getString("mode"))
        assertEquals(25, last.getInt("bitrate"))
    }

    @Test
    fun framesSwitchToUdpWhenTheAgentOffersIt() = openScreen {
        compose.waitUntil(10_000) { agent.udpFrames >= 25 }
        // The stream now comes over UDP alone, and the pill still counts its frames.
        compose.waitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            compose.onAllNodes(hasText("fps ·", substring = true)).fetchSemanticsNodes()
                .flatMap { it.config[SemanticsProperties.Text] }.any { it.text.matches(Regex("[1-9][0-9]* fps.*")) }
        }
        assertTrue(sent("udp").single().getBoolean("on"))
    }

    @Test
    fun windowsSheetListsAndActivates() = openScreen {
        compose.onNodeWithContentDescription("Окна компьютера").performClick()
        compose.waitForText("Блокнот — заметки.txt")
        compose.onNodeWithText("Блокнот — заметки.txt").performClick()
        compose.waitUntil(5_000) { agent.foreground == 1001L }
    }

    @Test
    fun droppedFileIsUploaded() = openScreen { scenario ->
        val file = File(app.cacheDir, "notes.txt").apply { writeText("привет с телефона") }
        val clip = ClipData.newUri(app.contentResolver, "notes", Uri.fromFile(file))
        val root = compose.onRoot().fetchSemanticsNode().boundsInRoot.center
        scenario.onActivity { activity ->
            for (action in listOf(DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP))
                activity.window.decorView.dispatchDragEvent(dragEvent(action, root.x, root.y, clip))
        }
        compose.waitForText("Загружено на ПК: 1")
        assertEquals("привет с телефона", String(agent.uploads.getValue("C:\\notes.txt")))
    }

    /** DragEvent has no public factory: its hidden obtain() is called with the action, place and clip. */
    private fun dragEvent(action: Int, x: Float, y: Float, clip: ClipData): DragEvent {
        val obtain = DragEvent::class.java.declaredMethods.filter { it.name == "obtain" }.maxBy { it.parameterCount }
        val args = obtain.parameterTypes.map { type ->
            when (type) { Int::class.java -> 0; Float::class.java -> 0f; Boolean::class.java -> false; else -> null }
        }.toMutableList<Any?>()
        args[0] = action; args[1] = x; args[2] = y
        obtain.parameterTypes.forEachIndexed { i, type ->
            if (type == ClipData::class.java) args[i] = clip
            if (type == ClipDescription::class.java) args[i] = clip.description
        }
        return obtain.invoke(null, *args.toTypedArray()) as DragEvent
    }
}

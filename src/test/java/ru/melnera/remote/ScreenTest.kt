package ru.melnera.remote

import android.app.Application
import android.content.ClipData
import android.content.ClipDescription
import android.net.Uri
import android.os.Looper
import android.view.DragEvent
import androidx.compose.ui.semantics.SemanticsProperties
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
    fun heldKeySendsDownThenUp() = openScreen {
        compose.onNodeWithContentDescription("Влево").performTouchInput { down(center); up() }
        compose.waitUntil(5_000) { sent("key").size >= 2 }
        assertEquals(listOf(37 to true, 37 to false), sent("key").map { it.getInt("vk") to it.getBoolean("d") })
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
        assertEquals("привет с телефона", String(agent.uploads.getValue("notes.txt")))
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

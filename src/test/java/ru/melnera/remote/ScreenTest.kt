package ru.melnera.remote

import android.app.Application
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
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
import ru.melnera.stubs.AgentStub

/** J8 video and mouse, J9 held keys, J10 quality on the remote screen. */
@RunWith(RobolectricTestRunner::class)
class ScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val agent = AgentStub().start()

    @Before fun setUp() { startedPrefs(app) }

    @After fun tearDown() = agent.stop()

    private fun sent(type: String) = agent.received.map(::JSONObject).filter { it.optString("t") == type }

    private fun openScreen(block: () -> Unit) = launchWithLink(app, agent.link()).use {
        compose.waitForText("Подключено · STAND-IN-PC")
        compose.onNodeWithText("Удалённый доступ").performClick()
        // The first frames arrive and the status pill shows the stream's figures.
        compose.waitForText("fps ·")
        block()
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
}

/*
 * Robolectric tests that pair the app with an AgentStub server in three ways and check the
 * connected status. The ways are typing address, port and PIN on the setup screen, returning a
 * scanned QR result, and opening a pairing link. The preferences come from startedPrefs at
 * construction, and the assertions read the saved host, PIN and port back through that object. A
 * link with a changed PIN must show the error instead of connecting.
 */
package ru.melnera.remote

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.melnera.stubs.AgentStub

/** J2, J3: pairing by the setup screen, a scanned QR code and a link, each connecting to the agent. */
@RunWith(RobolectricTestRunner::class)
class PairingTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = startedPrefs(app)
    private val agent = AgentStub().start()

    @After fun tearDown() = agent.stop()


    @Test
    fun setupScreenSavesAndConnects() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // Each field is found by its label together with a set-text action, so the match is
            // the editable field and not a plain label.
            compose.onNode(hasSetTextAction() and hasText("IP-адрес")).performTextReplacement("127.0.0.1")
            compose.onNode(hasSetTextAction() and hasText("Порт")).performTextReplacement("${agent.port}")
            compose.onNode(hasSetTextAction() and hasText("PIN")).performTextReplacement(agent.pin)
            compose.onNodeWithText("Подключиться").performScrollTo().performClick()
            // The wait blocks until the connection succeeds and the status shows the server's
            // computer name.
            compose.waitForText("Подключено · STAND-IN-PC")
        }
        // These checks run after the scenario is closed, so the values must already be saved in
        // preferences, not just held on screen.
        assertEquals("127.0.0.1", prefs.getString("host", null))
        assertEquals(agent.pin, prefs.getString("pin", null))
    }

    @Test
    fun scannedQrCodePairsAndConnects() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("Сканировать QR-код").performScrollTo().performClick()
            scenario.onActivity { activity ->
                val started = shadowOf(activity).nextStartedActivityForResult
                // The scan is started for a result with request code 1003. The result is fed back
                // with the pairing link in the SCAN_RESULT extra.
                assertEquals(1003, started.requestCode)
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", agent.link()))
            }
            compose.waitForText("Подключено · STAND-IN-PC")
        }
        assertEquals(agent.port.toString(), prefs.getString("port", null))
    }

    @Test
    fun pairingLinkConnectsAndWrongPinShowsTheError() {
        launchWithLink(app, agent.link()).use { compose.waitForText("Подключено · STAND-IN-PC") }
        // Replacing the pin value in the link with 999999 makes pairing fail, and the screen must
        // show "Неверный PIN".
        launchWithLink(app, agent.link().replace("pin=${agent.pin}", "pin=999999")).use { compose.waitForText("Неверный PIN") }
    }
}

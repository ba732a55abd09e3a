package ru.melnera.remote

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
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
    private val prefs = app.getSharedPreferences("remote", Context.MODE_PRIVATE)
    private lateinit var agent: AgentStub

    @Before fun setUp() {
        prefs.edit().clear().putBoolean("onboarding", true).putString("updateUrl", "").commit()
        agent = AgentStub().start()
    }

    @After fun tearDown() = agent.stop()

    private fun waitForText(text: String) = try {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) { println(compose.onRoot().printToString()); println(agent.received); throw e }

    @Test
    fun setupScreenSavesAndConnects() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNode(hasSetTextAction() and hasText("IP-адрес")).performTextReplacement("127.0.0.1")
            compose.onNode(hasSetTextAction() and hasText("Порт")).performTextReplacement("${agent.port}")
            compose.onNode(hasSetTextAction() and hasText("PIN")).performTextReplacement(agent.pin)
            compose.onNodeWithText("Подключиться").performScrollTo().performClick()
            waitForText("Подключено · STAND-IN-PC")
        }
        assertEquals("127.0.0.1", prefs.getString("host", null))
        assertEquals(agent.pin, prefs.getString("pin", null))
    }

    @Test
    fun scannedQrCodePairsAndConnects() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("Сканировать QR-код").performScrollTo().performClick()
            scenario.onActivity { activity ->
                val started = shadowOf(activity).nextStartedActivityForResult
                assertEquals(1003, started.requestCode)
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", agent.link()))
            }
            waitForText("Подключено · STAND-IN-PC")
        }
        assertEquals(agent.port.toString(), prefs.getString("port", null))
    }

    @Test
    fun pairingLinkConnectsAndWrongPinShowsTheError() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(agent.link()), app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(link).use { waitForText("Подключено · STAND-IN-PC") }
        val wrong = Uri.parse(agent.link().replace("pin=${agent.pin}", "pin=999999"))
        ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, wrong, app, MainActivity::class.java)).use {
            waitForText("Неверный PIN")
        }
    }
}

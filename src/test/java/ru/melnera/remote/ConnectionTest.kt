/*
 * Runs the app against agent stubs through its UI. The tests cover TLS fingerprint pinning,
 * reconnecting after the agent stops, the activity's lifecycle switching video off, an alert when
 * the link is lost in the background, the biometric lock and the settings toggles. agent() starts
 * each stub and records it, so tearDown stops every one, including a stub that was restarted on
 * its old port. waitForText moves the main looper's clock forward on each poll, so the app's
 * delayed tasks fire while the text is awaited.
 */
package ru.melnera.remote

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import ru.melnera.stubs.AgentStub

/** J3 connect (TLS pinning, reconnect, lifecycle, lost-connection alert), J4 app lock, J5 settings. */
@RunWith(RobolectricTestRunner::class)
class ConnectionTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = startedPrefs(app)
    private val agents = mutableListOf<AgentStub>()

    @After fun tearDown() = agents.forEach { it.stop() }

    /**
     * Recording the agent here lets tearDown stop it even when a test fails midway.
     */
    private fun agent(tls: Boolean = false) = AgentStub(tls = tls).start().also { agents += it }

    private fun launch(link: String) = launchWithLink(app, link)

    /** Lets the app's timers run (reconnect back-off, alert loop) while waiting for [text]. */
    private fun waitForText(text: String) = compose.waitUntil(20_000) {
        // idleFor runs tasks posted with a delay up to 200 ms ahead, such as the reconnect
        // countdown. Without it they would not fire while the test polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun tlsConnectsWithTheRightFingerprintAndRefusesAWrongOne() {
        val agent = agent(tls = true)
        launch(agent.link()).use { waitForText("Подключено · STAND-IN-PC") }
        assertTrue(agent.received.isNotEmpty())
        // Swapping the agent's fingerprint for zeros keeps the link well formed but no longer
        // matching the certificate, so the client must refuse it.
        val wrong = agent.link().replace(agent.fingerprint!!, "0".repeat(64))
        launch(wrong).use { waitForText("Сертификат не принят") }
    }

    @Test
    fun droppedLinkReconnectsAndLifecyclePausesVideo() {
        val agent = agent()
        launch(agent.link()).use { scenario ->
            waitForText("Подключено · STAND-IN-PC")
            // CREATED stops the activity. The agent must then receive a message containing
            // "on":false before the test resumes it.
            scenario.moveToState(Lifecycle.State.CREATED)
            compose.waitUntil(5_000) { agent.received.any { it.contains("\"on\":false") } }
            scenario.moveToState(Lifecycle.State.RESUMED)
            // The port is kept so the agent can come back on the same address the client keeps
            // retrying.
            val port = agent.port
            agent.stop()
            waitForText("Переподключение через")
            agent.start(port)
            waitForText("Подключено · STAND-IN-PC")
        }
    }

    @Test
    fun lostConnectionInTheBackgroundPostsAnAlert() {
        // The permission is granted first, so posting the notification is not blocked by the
        // runtime permission check.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val agent = agent()
        launch(agent.link()).use { scenario ->
            waitForText("Подключено · STAND-IN-PC")
            scenario.moveToState(Lifecycle.State.CREATED)
            agent.stop()
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
            compose.waitUntil(20_000) {
                // One second of looper time per poll lets the app's alert loop go through its
                // delays within the 20-second limit.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                notifications.allNotifications.isNotEmpty()
            }
            // android.text is the extras key under which a notification keeps its content text.
            assertEquals("Связь с компьютером потеряна",
                notifications.allNotifications[0].extras.getCharSequence("android.text").toString())
        }
    }

    @Test
    fun biometricPrefLocksTheAppUntilTheCheckPasses() {
        prefs.edit().putBoolean("biometric", true).commit()
        // The shadow manager is made to report that authentication is available.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val agent = agent()
        launch(agent.link()).use {
            compose.waitForIdle()
            // After a cancelled prompt, tapping the unlock button must still leave the sections
            // screen absent.
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "отмена")
            compose.onNodeWithText("Разблокировать").performClick()
            compose.onNodeWithText("Разделы").assertDoesNotExist()
            compose.waitForIdle()
            // Only a successful authentication lets the sections screen appear.
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            waitForText("Разделы")
        }
    }

    @Test
    fun settingsTogglesPersistAndTheConnectionRowOpensTheEditor() {
        val agent = agent()
        launch(agent.link()).use {
            waitForText("Подключено")
            compose.onNodeWithContentDescription("Настройки").performClick()
            // Clicks the first three toggleable nodes on the settings screen. The assertion then
            // needs clipboardSync, biometric and mini all stored as true, whatever their order on
            // screen.
            compose.onAllNodes(isToggleable()).apply { repeat(3) { get(it).performClick() } }
            assertTrue(prefs.getBoolean("clipboardSync", false) && prefs.getBoolean("biometric", false) && prefs.getBoolean("mini", false))
            compose.onNodeWithText("Подключение").performClick()
            // The save button can sit below the visible area of the editor, so it is scrolled to
            // before it is checked.
            compose.onNodeWithText("Сохранить").performScrollTo().assertExists()
        }
    }
}

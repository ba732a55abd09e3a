/*
 * Robolectric UI tests that start the app with launchWithLink and an AgentStub server's link, then
 * drive the Compose tree. They cover opening every listed section from the menu and coming back,
 * the error log sheet's copy, share and clear actions, sending a saved crash report on the next
 * start, and where markdown links open. The server starts when the class is constructed and
 * startedPrefs resets settings before each test. JUnit builds a new instance per test, so every
 * test gets a fresh server and fresh preferences.
 */
package ru.melnera.remote

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.melnera.stubs.AgentStub

/** J7 menu and app bar, J6 log sheet and crash reports, J24 in-app browser. */
@RunWith(RobolectricTestRunner::class)
class NavigationLogTest {
    /**
     * The empty compose rule attaches to whatever activity the scenario starts, because each test
     * launches the activity itself through launchWithLink.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Started at construction and stopped in tearDown, so no server outlives its test.
     */
    private val agent = AgentStub().start()

    @Before fun setUp() { startedPrefs(app) }

    @After fun tearDown() = agent.stop()

    private fun launch() = launchWithLink(app, agent.link())

    @Test
    fun eachSectionOpensFromTheMenuAndBackReturns() {
        launch().use {
            // For each title, opening the section must hide the menu heading "Разделы" while the
            // title stays shown, and "Назад" must bring the menu back before the next title is
            // tried. performScrollTo brings lower entries into view before the click.
            for (title in listOf("Удалённый доступ", "OpenCode", "Мессенджер", "Инструменты", "Умный дом")) {
                compose.onNodeWithText(title).performScrollTo().performClick()
                compose.onNodeWithText("Разделы").assertDoesNotExist()
                compose.onNodeWithText(title).assertExists()
                compose.onNodeWithContentDescription("Назад").performClick()
                compose.onNodeWithText("Разделы").assertExists()
            }
        }
    }

    @Test
    fun anErrorLightsTheMarkAndTheLogSheetCopiesSharesAndClears() {
        launch().use { scenario ->
            ZLog.error("test", "сбой для журнала")
            // The logged error makes the "Журнал ошибок" button appear. Clicking it opens the
            // sheet, whose scrollable list is scrolled until the entry is shown.
            compose.onNodeWithContentDescription("Журнал ошибок").performClick()
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("сбой для журнала"))
            compose.onNodeWithContentDescription("Копировать").performClick()
            // The copied text holds the entry as tag, colon and message, here "test: сбой для
            // журнала".
            val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
            assertTrue(clip.contains("test: сбой для журнала"))
            compose.onNodeWithContentDescription("Поделиться").performClick()
            // Sharing starts a chooser; its EXTRA_INTENT is the send intent, whose EXTRA_TEXT must
            // contain the entry.
            scenario.onActivity {
                val chooser = shadowOf(app).nextStartedActivity
                val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
                assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("сбой для журнала"))
            }
            // Clearing removes the entry, hides the log button again and deletes ZLog's file on
            // disk.
            compose.onNodeWithContentDescription("Очистить").performClick()
            compose.onNodeWithText("сбой для журнала").assertDoesNotExist()
            compose.onNodeWithContentDescription("Журнал ошибок").assertDoesNotExist()
            assertFalse(ZLog.file!!.exists())
        }
    }

    @Test
    fun aCrashIsSentToTheAgentOnTheNextStart() {
        // uncaughtException is called directly, with no thread actually dying, and must leave
        // logs/pending-crash.txt in filesDir before any activity runs.
        CrashHandler(null).uncaughtException(Thread.currentThread(), IllegalStateException("падение нарочно"))
        val pending = File(ZLog.appContext!!.filesDir, "logs/pending-crash.txt")
        assertTrue(pending.exists())
        launch().use {
            // On launch the app sends the saved report, which the server records in crashes. The
            // second wait expects the file to be deleted after sending.
            compose.waitUntil(10_000) { agent.crashes.isNotEmpty() }
            assertTrue(agent.crashes[0].contains("падение нарочно"))
            compose.waitUntil(5_000) { !pending.exists() }
        }
    }

    @Test
    fun markdownLinksOpenInsideAndOtherSchemesOutside() {
        launch().use { scenario ->
            scenario.onActivity { MarkdownLinkHandler(it)("https://example.org/docs") }
            compose.waitForText("https://example.org/docs")
            compose.onNodeWithContentDescription("закрыть").performClick()
            assertEquals(null, WebLinks.pending)
            scenario.onActivity {
                // A mailto link goes to the system as a started activity whose data is the same
                // Uri.
                MarkdownLinkHandler(it)("mailto:dev@example.org")
                assertEquals(Uri.parse("mailto:dev@example.org"), shadowOf(app).nextStartedActivity.data)
                // A page's intent: link cut short, or with a bad number, opens nothing, and the browser goes on.
                assertFalse(ExternalLinkOpener(it)("intent://scan/#Intent;scheme=zxing;package=com.example"))
                assertFalse(ExternalLinkOpener(it)("intent:#Intent;i.count=abc;end"))
            }
        }
    }
}

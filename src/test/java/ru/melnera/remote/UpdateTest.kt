package ru.melnera.remote

import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.io.File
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
import ru.melnera.stubs.UpdateServerStub

/** J23: updates from the app's start against the update stand-in: nothing new, a failed check, then a new version. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule val compose = appComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val agent = AgentStub().start()
    /**
     * A var, because the test swaps in a new server on the same port.
     */
    private var server = UpdateServerStub().apply { versionCode = 37; versionName = "0.37" }.start()

    @Before fun setUp() { startedPrefs(app).edit().putString("updateUrl", server.manifestUrl).commit() }

    @After fun tearDown() { server.stop(); agent.stop() }

    @Test
    fun sameVersionThenServerDownThenANewVersionDownloadsAndInstalls() {
        launchWithLink(app, agent.link()).use { scenario ->
            compose.waitForText("Подключено")
            compose.onNodeWithContentDescription("Настройки").performClick()
            compose.onNodeWithText("Сервер обновлений").performClick()
            compose.waitForText("У вас последняя версия")
            compose.onNodeWithContentDescription("Обновление").assertDoesNotExist()
            // With the server down, the next check cannot reach the manifest.
            server.stop()
            compose.onNodeWithText("Проверить снова").performClick()
            compose.waitForText("Не удалось проверить обновление")
            // Back up with 0.38: the check finds it and downloads it by itself, showing its progress.
            server = UpdateServerStub(server.port).start()
            compose.onNodeWithText("Повторить").performClick()
            compose.waitForText("Скачиваю 0.38")
            compose.onNodeWithText(server.notes).assertExists()
            compose.onNodeWithContentDescription("Обновление").assertExists()
            // The regex accepts only 1% to 99%, so this waits for a step in the middle of the
            // download, not its start or end.
            compose.waitUntil(10_000) {
                compose.onAllNodes(hasText("%", substring = true)).fetchSemanticsNodes()
                    .any { n -> n.config[SemanticsProperties.Text].any { it.text.matches(Regex("[1-9]\\d?%")) } }
            }
            compose.waitForText("Готово к установке")
            // Installs from the app not allowed yet: the setting for it opens; once allowed, the installer.
            compose.onNodeWithText("Установить").performClick()
            // The shadow package manager does not yet allow installs from the app, so the first
            // tap opens that setting instead of the installer.
            scenario.onActivity { assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(it).nextStartedActivity.action) }
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            compose.onNodeWithText("Установить").performClick()
            scenario.onActivity {
                val view = shadowOf(it).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", view.action to view.type)
                // The installer gets a content Uri under the app's updates authority, not a file
                // path.
                assertTrue(view.data.toString().startsWith("content://ru.melnera.remote.updates/updates/ZRemote-"))
                // The Uri's last segment names the downloaded file in cacheDir/updates, which must
                // be larger than 256 KiB.
                assertTrue(File(app.cacheDir, "updates/${view.data!!.lastPathSegment}").length() > 256 * 1024)
            }
        }
    }
}

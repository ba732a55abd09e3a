/*
 * Robolectric test of the first and second app start. It checks the application class and blanks
 * the update URL pref. It walks the onboarding pages to the end, then checks the saved onboarding
 * flag and the start line in the log file. A second launch must not show onboarding again.
 */
package ru.melnera.remote

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J1: the app starts under ZRemoteApp, writes its log file and shows the onboarding once. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun firstStartShowsOnboardingAndFinishingItSkipsItNextTime() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        assertTrue(app is ZRemoteApp)
        val prefs = app.getSharedPreferences("remote", Context.MODE_PRIVATE)
        // commit writes synchronously, so the blank value is already stored when MainActivity
        // starts.
        prefs.edit().putString("updateUrl", "").commit()

        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Экран компьютера в кармане").assertIsDisplayed()
            compose.onNodeWithText("Далее").performClick()
            compose.onNodeWithText("OpenCode под рукой").assertIsDisplayed()
            compose.onNodeWithText("Далее").performClick()
            compose.onNodeWithText("Начать").performClick()
            // The skip button being gone shows the onboarding closed after its last page.
            compose.onNodeWithText("Пропустить").assertDoesNotExist()
        }
        assertTrue(prefs.getBoolean("onboarding", false))
        // The log is read after the first scenario has closed, so the start line must already be
        // on disk.
        assertTrue(File(app.filesDir, "logs/zremote.log").readText().contains("Запуск 0.37 (37)"))

        // This launch shares the prefs from the first one, so the stored onboarding flag is what
        // hides the skip button.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Пропустить").assertDoesNotExist()
        }
    }
}

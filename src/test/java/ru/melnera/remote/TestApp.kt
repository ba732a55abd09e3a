package ru.melnera.remote

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import org.robolectric.Shadows.shadowOf

/** The app's prefs, cleared to an app that has seen the onboarding and asks no update server. */
fun startedPrefs(app: Context): SharedPreferences = app.getSharedPreferences("remote", Context.MODE_PRIVATE).also {
    it.edit().clear().putBoolean("onboarding", true).putString("updateUrl", "").commit()
}

/** Starts MainActivity the way a pairing link (a deep link or a QR code's text) does. */
fun launchWithLink(app: Context, link: String): ActivityScenario<MainActivity> =
    ActivityScenario.launch(Intent(Intent.ACTION_VIEW, Uri.parse(link), app, MainActivity::class.java))

/**
 * A rule whose effects resume on the test's main thread, as they do on the app's main dispatcher,
 * instead of on whichever thread finished their IO (a toast after a request needs it).
 */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
fun appComposeRule() = createEmptyComposeRule(StandardTestDispatcher())

/** Waits until a text on screen contains [text]. */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

/** Runs the main looper until [condition] holds, for tests without a compose rule. */
fun waitFor(condition: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
    throw AssertionError("condition not met")
}

/*
 * Tests clipboard sync in both directions against an agent stub. The clipboardSync preference is
 * turned on before launch. A text set on the agent must then show up as the phone's primary clip,
 * and a clip set on the phone must come back as the agent's clipboard.
 */
package ru.melnera.remote

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.melnera.stubs.AgentStub

/**
 * J17's clipboard sync loop, in a class of its own: a later test in the same JVM never got idle
 * after it.
 */
@RunWith(RobolectricTestRunner::class)
class ClipboardSyncTest {
    @get:Rule val compose = appComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val agent = AgentStub().start()

    @After fun tearDown() = agent.stop()

    /**
     * Compose goes idle before each check, so posted sync work can run. The wait fails after ten
     * seconds.
     */
    private fun waitForAgent(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    @Test
    fun clipboardSyncFollowsAChangeOnEitherSide() {
        // commit writes synchronously, so the flag is stored before the activity is launched.
        startedPrefs(app).edit().putBoolean("clipboardSync", true).commit()
        launchWithLink(app, agent.link()).use {
            compose.waitForText("Подключено · STAND-IN-PC")
            val phone = app.getSystemService(ClipboardManager::class.java)!!
            agent.clipboard = "на компьютере"
            // A missing clip or item makes the chain null, so the wait keeps polling instead of
            // failing.
            waitForAgent { phone.primaryClip?.getItemAt(0)?.text?.toString() == "на компьютере" }
            phone.setPrimaryClip(ClipData.newPlainText("t", "на телефоне"))
            waitForAgent { agent.clipboard == "на телефоне" }
        }
    }

}

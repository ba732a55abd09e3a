package ru.melnera.remote

import android.app.Application
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.melnera.stubs.AgentStub

/** J17: the PC's tools against the agent stand-in. */
@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    @get:Rule val compose = appComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val agent = AgentStub().start()

    @Before fun setUp() { startedPrefs(app) }

    @After fun tearDown() = agent.stop()

    @Test
    fun servicesSheetListsTheAgentsServicesAndDevices() = launchWithLink(app, agent.link()).use {
        compose.waitForText("Подключено · STAND-IN-PC")
        compose.onNodeWithText("Состояние систем").performScrollTo().performClick()
        compose.waitForText("AWT · JPEG")
        compose.waitForText("stand-in")
        compose.waitForText("Подключались")
        compose.waitForText("127.0.0.1 · WS")
    }
}

/*
 * Robolectric tests of the smart home tab and the games sheet it opens, run against an AgentStub
 * server. Each UI test goes through openHome: it pairs with the server's link, opens the tab,
 * waits for the box name, then runs its steps and checks the server's recorded box and game state
 * or the latest toast. Flags such as boxConnected, boxAllowsReboot and runningGames are changed
 * mid-test to alter the server's replies. The last test calls AgentApi directly, with no UI.
 */
package ru.melnera.remote

import android.app.Application
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.melnera.stubs.AgentStub

/** J19: the TV box tab, and J18: the games sheet it opens, against the agent stand-in. */
@RunWith(RobolectricTestRunner::class)
class SmartHomeTest {
    @get:Rule val compose = appComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Started per test instance and stopped in tearDown.
     */
    private val agent = AgentStub().start()

    @Before fun setUp() { startedPrefs(app) }

    @After fun tearDown() = agent.stop()

    /**
     * Idling compose before each check lets pending work finish and recompose before the server's
     * state is read, with a 10 second limit.
     */
    private fun waitForAgent(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    /** Waits until the volume buttons take taps again (the last step's reply has arrived). */
    private fun volumeIdle() = compose.waitUntil(10_000) {
        // assertIsEnabled throws while the button is disabled, and runCatching turns that into a
        // true or false for the poll.
        runCatching { compose.onNodeWithContentDescription("Громче").assertIsEnabled() }.isSuccess
    }

    private fun openHome(block: () -> Unit) = launchWithLink(app, agent.link()).use {
        compose.waitForText("Подключено · STAND-IN-PC")
        compose.onNodeWithText("Умный дом").performScrollTo().performClick()
        // The box name appears only once the tab has received the box's status from the server.
        compose.waitForText("STAND-IN-BOX")
        block()
    }

    @Test
    fun boxStateVolumeAppsChannelAndALostBox() = openHome {
        // The app in front shows by its name.
        compose.waitForText("Главный экран")
        compose.onNodeWithContentDescription("Громче").performScrollTo().performClick()
        // Each step moves the server's volume by one, 10 to 11 and back to 10. volumeIdle between
        // steps waits for the buttons to come back so the next tap is not lost.
        waitForAgent { agent.boxVolume == 11 }
        volumeIdle()
        compose.onNodeWithContentDescription("Тише").performScrollTo().performClick()
        waitForAgent { agent.boxVolume == 10 }
        volumeIdle()
        compose.onNodeWithText("Выключить звук").performScrollTo().performClick()
        // Muting sets the server's volume to 0, and the tab then shows "выключено".
        waitForAgent { agent.boxVolume == 0 }
        compose.waitForText("выключено")
        compose.onNodeWithText("VK Видео").performScrollTo().performClick()
        waitForAgent { agent.boxForeground == "com.vk.tv" }
        // Two nodes with the app's name mean it now shows as the app in front as well as in the
        // list.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("VK Видео")).fetchSemanticsNodes().size == 2 }
        compose.onNodeWithText("Карусель").performScrollTo().performClick()
        // The channel button's launch is checked as the last entry in boxLaunches.
        waitForAgent { agent.boxLaunches.last() == "wink://tv/008" }
        // The tab polls the box: once the agent loses it, the header says so.
        agent.boxConnected = false
        // The 15 second limit leaves room for the next poll after boxConnected is cleared.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("нет связи")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aRebootSaysWhetherTheBoxTookIt() = openHome {
        // Each reboot opens the confirmation and then presses its button.
        fun reboot() {
            compose.onNodeWithText("Перезагрузить приставку").performScrollTo().performClick()
            compose.onNodeWithText("Перезагрузить").performClick()
        }
        agent.boxAllowsReboot = false
        reboot()
        // While reboots are refused the toast reports failure. After they are allowed the toast
        // confirms, and the server counts exactly one reboot, so the refused attempt was not
        // counted.
        waitForAgent { ShadowToast.getTextOfLatestToast() == "Не удалось отправить команду" }
        agent.boxAllowsReboot = true
        reboot()
        waitForAgent { ShadowToast.getTextOfLatestToast() == "Приставка перезагружается" }
        assertEquals(1, agent.boxReboots)
    }

    @Test
    fun aGameLaunchShowsItsResultBeforeTheSheetCloses() = openHome {
        compose.onNodeWithText("Игры").performScrollTo().performClick()
        compose.waitForText("Шахматы")
        compose.onNodeWithText("Шахматы").performClick()
        // Both result texts must appear before the final wait, which passes once no "Готовый
        // стрим" text remains.
        compose.waitForText("Трансляция запущена")
        compose.waitForText("Шахматы запущена")
        assertTrue("chess" in agent.runningGames)
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Готовый стрим", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aStopShowsItsResultAndTheRefreshedList() = openHome {
        compose.onNodeWithText("Игры").performScrollTo().performClick()
        compose.waitForText("Шахматы")
        // Started on the PC meanwhile, the game shows as running once the list is refreshed.
        agent.runningGames.add("chess")
        compose.onNodeWithContentDescription("Обновить").performClick()
        // The running label appears only after "Обновить" fetches the changed list.
        compose.waitForText("запущено · нажмите, чтобы остановить")
        compose.onNodeWithText("Шахматы").performClick()
        compose.waitForText("Игра остановлена")
        compose.waitForText("Шахматы остановлена")
        // Tapping a running game stops it. Both messages show, the list is refreshed, and the
        // server's runningGames ends up empty.
        compose.waitForText("Настольная")
        assertTrue(agent.runningGames.isEmpty())
    }

    @Test
    fun aLostBoxParsesAsDisconnectedWithUnknownFigures() {
        agent.boxConnected = false
        // configure is given the server's port, the loopback host, the server's PIN, null and
        // false, in that order.
        val api = AgentApi().apply { configure(agent.port, "127.0.0.1", agent.pin, null, false) }
        // With the box lost, the status parses as disconnected, with -1 for both numbers and empty
        // strings for both texts.
        assertEquals(BoxStatus(false, -1, "", "", -1), runBlocking { api.boxStatus() })
    }
}

/*
 * Signs the messenger in by seeding its prefs with a MsgServerStub's base and a user's token, then
 * opens a dialog from the agent-connected home screen. The first half drives the record screen
 * through its permission request and a camera failure. The second half sends a video note from the
 * other user and reads the media URL out of the player behind the chat's only TextureView.
 */
package ru.melnera.remote

import android.Manifest
import android.app.Application
import android.content.Context
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.melnera.stubs.AgentStub
import ru.melnera.stubs.MsgServerStub

/** J21: the record screen from the chat's round button (both permissions, camera not ready, no front camera, cancel), and a received note whose player is set up with its URL. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp")
class VideoNoteTest {
    @get:Rule val compose = appComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val agent = AgentStub().start()
    private val server = MsgServerStub(0).start()
    private val anna = server.addUser("anna", "пароль", "Анна")
    private val boris = server.addUser("boris", "пароль", "Борис")
    /**
     * This token is seeded into the prefs and is expected again in the note's media URL.
     */
    private val token = server.tokenFor(anna)

    @Before fun setUp() {
        startedPrefs(app)
        // zremote_msg holds the messenger session; clearing it first drops any session left from
        // an earlier test.
        app.getSharedPreferences("zremote_msg", Context.MODE_PRIVATE).edit().clear()
            .putString("server", server.base).putString("token", token).commit()
    }

    @After fun tearDown() { server.stop(); agent.stop() }

    /**
     * Lists every view below v, with v first, depth first; the test uses it to find the single
     * TextureView.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun recordScreenAndReceivedNotePlays(): Unit = launchWithLink(app, agent.link()).use { scenario ->
        val dialog = server.dialogBetween(anna, boris)
        compose.waitForText("Подключено · STAND-IN-PC")
        compose.onNodeWithText("Мессенджер").performScrollTo().performClick()
        compose.waitForText("Борис")
        compose.onNodeWithText("Борис").performClick()
        compose.waitForText("Сообщение")
        // The round button with an empty draft opens the record screen, which asks for both permissions.
        compose.onAllNodes(hasClickAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        compose.waitForText("старт")
        compose.onNodeWithText("старт").performClick()
        compose.waitForText("камера не готова")
        scenario.onActivity { activity ->
            val asked = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
            shadowOf(app).grantPermissions(*asked.requestedPermissions)
            // Delivers the result by hand with 0 for each permission, the value of
            // PackageManager.PERMISSION_GRANTED.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0, 0))
        }
        // Granted, CameraX looks for the front camera, which this host has not.
        compose.waitForText("No available camera can be found")
        // Cancel returns to the chat and its message field.
        compose.onNodeWithContentDescription("отмена").performClick()
        compose.waitForText("Сообщение")
        // Boris sends a note; Anna's chat shows it, and its player fetches the note's URL.
        val note = server.upload(boris, "video_note", "video/mp4", ByteArray(64) { it.toByte() }, durationMs = 1500)
        server.send(boris, dialog, "video_note", null, note.id)
        // Waits until the player's GET of the note's media appears in the server's request log.
        compose.waitUntil(10_000) { compose.waitForIdle(); "GET /privmsg-api/api/media/${note.id}" in server.requests }
        scenario.onActivity { activity ->
            val listener = views(activity.window.decorView).filterIsInstance<TextureView>().single().surfaceTextureListener!!
            // The listener's enclosing instance, read by reflection, is the Player that owns the
            // TextureView.
            val player = listener.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(listener) as Player
            assertEquals("${server.base}/api/media/${note.id}?token=$token", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        }
        // Makes the lambda, and so the test, end with Unit, as the declared return type requires.
        Unit
    }
}

/*
 * Walks one user through the messenger from the app's menu against an agent stub and a messenger
 * server stub. The run signs in after a wrong password, copies and shares the invite code, adds a
 * contact by code, sends text with typing notices and read ticks, and sends a picked photo. It
 * then receives the peer's typing and reply live and signs out. setUp clears the messenger's
 * preferences and stores only the stub's base URL, so the app starts at the sign-in form. The type
 * helper fills text fields by their position on the current screen.
 */
package ru.melnera.remote

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.AnnotatedString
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
import java.io.File

/** J20: the messenger from the app's menu against the messenger server replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp")
class MessengerTest {
    @get:Rule val compose = appComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val agent = AgentStub().start()
    private val server = MsgServerStub(0).start()

    @Before fun setUp() {
        startedPrefs(app)
        // clear() removes any token or other state left by an earlier test before the server
        // address is stored.
        app.getSharedPreferences("zremote_msg", Context.MODE_PRIVATE).edit().clear().putString("server", server.base).commit()
    }

    @After fun tearDown() { server.stop(); agent.stop() }

    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    /**
     * Replaces the whole text of the index-th editable node in tree order. An index therefore
     * depends on which fields the current screen shows.
     */
    private fun type(index: Int, text: String) = compose.onAllNodes(hasSetTextAction())[index]
        .performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(text)) }

    @Test
    fun loginMyCodeAddContactTextPhotoLiveReplyTypingReadAndSignOut() = launchWithLink(app, agent.link()).use { scenario ->
        val anna = server.addUser("anna", "пароль", "Анна")
        val boris = server.addUser("boris", "пароль", "Борис")
        compose.waitForText("Подключено · STAND-IN-PC")
        compose.onNodeWithText("Мессенджер").performScrollTo().performClick()
        // A wrong password shows the server's error; the right one opens the chats.
        type(0, "anna"); type(1, "не тот")
        compose.onNodeWithText("Войти").performClick()
        compose.waitForText("неверный логин или пароль")
        type(1, "пароль")
        compose.onNodeWithText("Войти").performClick()
        compose.waitForText(server.inviteCode(anna))
        // The token is read from the server's token map while the user is signed in, so sign-out
        // can later be checked by its removal.
        val token = server.tokens.entries.single { it.value == anna }.key
        // My code is copied, and sent through the share sheet.
        compose.onNodeWithText("копировать").performClick()
        assertEquals(server.inviteCode(anna), (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        compose.onNodeWithText("отправить").performClick()
        // The share button starts a chooser, and the wrapped EXTRA_INTENT must carry the code as
        // EXTRA_TEXT.
        scenario.onActivity { activity ->
            val chooser = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(server.inviteCode(anna), chooser.getStringExtra(Intent.EXTRA_TEXT))
        }
        // Boris is added by his invite code.
        compose.onNodeWithText("добавить").performClick()
        // The code is typed in lower case, so adding the contact must not depend on its case.
        type(0, server.inviteCode(boris).lowercase())
        compose.onNodeWithText("Добавить").performClick()
        compose.waitForText("Борис")
        val dialog = server.dialogOf(anna, boris)!!.id
        compose.onNodeWithText("Борис").performClick()
        compose.waitForText("Сообщение")
        // Text: typing reaches the server, the message goes out and Boris reads it.
        type(0, "привет, Борис")
        // Typing alone, before anything is sent, must reach the typing endpoint of this dialog.
        waitFor { server.requests.any { "/api/typing/$dialog" in it } }
        // Taps the last clickable node on the chat screen, which the test takes to be the send
        // button.
        compose.onAllNodes(hasClickAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        waitFor { server.messagesIn(dialog).any { it.senderId == anna && it.text == "привет, Борис" } }
        // One tick appears once the server holds the message, and two after the peer marks the
        // dialog read.
        compose.waitForText("✓")
        server.markRead(boris, dialog)
        compose.waitForText("✓✓")
        // A photo from the picker is uploaded and sent, then shown from the media cache.
        val png = File(app.cacheDir, "кот.png").apply {
            outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        compose.onNodeWithContentDescription("прикрепить").performClick()
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult
            // Answers the pending picker request with the file's URI, as a picker would return a
            // chosen file.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        }
        waitFor { server.messagesIn(dialog).any { it.kind == "photo" } }
        val photo = server.messagesIn(dialog).single { it.kind == "photo" }.mediaId!!
        // The uploaded media must match the file byte for byte.
        assertEquals(png.readBytes().toList(), server.media.single { it.id == photo }.bytes.toList())
        // The shown photo is stored under msg-media, named by its media id. An equal length shows
        // the whole file was cached.
        waitFor { File(app.cacheDir, "msg-media/$photo").length() == png.length() }
        // Boris types and replies; both arrive live.
        server.typing(boris, dialog)
        compose.waitForText("печатает…")
        server.sendAs(boris, dialog, "привет, Анна")
        compose.waitForText("привет, Анна")
        // Signing out returns to the sign-in form, and the server drops the token.
        compose.onNodeWithText("‹ назад").performClick()
        compose.onNodeWithText("выйти").performClick()
        compose.waitForText("Войти")
        waitFor { token !in server.tokens }
        // No node with the contact's name remains after sign-out.
        assertEquals(0, compose.onAllNodes(hasText("Борис")).fetchSemanticsNodes().size)
    }
}

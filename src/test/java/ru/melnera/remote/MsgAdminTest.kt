/*
 * Drives the messenger's admin panel with the admin's token stored before launch, so the app opens
 * already signed in. The field initializers create three users on the server stub, and the test
 * adds a dialog with two messages. It then checks the overview count, creates an invite with a
 * note, a seven-day expiry and an owner, and revokes it. After that it opens and wipes the
 * dialog's history, then blocks and unblocks a user. Each step first waits for the server's state
 * to change and then for the panel to show the new label.
 */
package ru.melnera.remote

import android.app.Application
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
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
import org.robolectric.annotation.Config
import ru.melnera.stubs.AgentStub
import ru.melnera.stubs.MsgServerStub

/** J22: the messenger's admin panel against the messenger server replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp")
class MsgAdminTest {
    @get:Rule val compose = appComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val agent = AgentStub().start()
    private val server = MsgServerStub(0).start()
    /**
     * Only this user is created with the extra "admin" argument, and this is the account whose
     * token setUp stores.
     */
    private val admin = server.addUser("root", "пароль", "Админ", "admin")
    private val anna = server.addUser("anna", "пароль", "Анна")
    private val boris = server.addUser("boris", "пароль", "Борис")

    @Before fun setUp() {
        startedPrefs(app)
        app.getSharedPreferences("zremote_msg", Context.MODE_PRIVATE).edit().clear()
            .putString("server", server.base).putString("token", server.tokenFor(admin)).commit()
    }

    @After fun tearDown() { server.stop(); agent.stop() }

    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    @Test
    fun overviewInviteCreateAndRevokeHistoryWipeAndBlock() = launchWithLink(app, agent.link()).use {
        // The dialog exists on the server before the app loads it, made by one user adding the
        // other's invite code.
        val dialog = server.addContact(anna, server.inviteCode(boris)).id
        server.sendAs(anna, dialog, "привет")
        server.sendAs(boris, dialog, "здравствуй")
        compose.waitForText("Подключено · STAND-IN-PC")
        compose.onNodeWithText("Мессенджер").performScrollTo().performClick()
        compose.waitForText("админка")
        compose.onNodeWithText("админка").performClick()
        compose.waitForText("2 (в архиве 0)")
        compose.onNodeWithText("Пользователи").assertExists()
        // A new code for Anna, noted and for a week; then revoked.
        compose.onNodeWithText("Коды").performClick()
        compose.onNodeWithText("Создать").performClick()
        // The first text field of the create form takes the invite's note.
        compose.onAllNodes(hasSetTextAction())[0].performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("для Веры")) }
        compose.onNodeWithText("7 дней").performClick()
        compose.waitForText("anna")
        compose.onNodeWithText("anna").performClick()
        // Two nodes now read Создать, and the last one submits the form.
        compose.onAllNodesWithText("Создать").onLast().performClick()
        waitFor { server.invites.isNotEmpty() }
        val invite = server.invites.single()
        // Expiry minus creation must be 168 * 3600 = 604800, that is seven days counted in
        // seconds.
        assertEquals(Triple("для Веры", anna, 168 * 3600L), Triple(invite.note, invite.ownerId, invite.expiresAt!! - invite.createdAt))
        compose.waitForText(invite.code)
        compose.onNodeWithText("отозвать").performClick()
        waitFor { invite.revoked }
        compose.waitForText("отозван")
        // The dialog's history, then it is wiped after asking.
        compose.onNodeWithText("Чаты").performClick()
        compose.waitForText("Анна ↔ Борис")
        compose.onNodeWithText("Анна ↔ Борис").performClick()
        compose.waitForText("здравствуй")
        compose.onNodeWithText("привет").assertExists()
        compose.onNodeWithText("‹ назад").performClick()
        compose.onNodeWithText("Чаты").performClick()
        // The lower-case button opens the confirmation, and the capitalised one in it confirms the
        // wipe.
        compose.onNodeWithText("снести").performClick()
        compose.onNodeWithText("Снести").performClick()
        waitFor { server.dialogs.single().wipedAt != null }
        compose.waitForText("снесён")
        // Boris is blocked, then let back in.
        compose.onNodeWithText("Люди").performClick()
        // The test waits for at least two block buttons and taps the second. The server check
        // below expects that row to belong to boris.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("блок").fetchSemanticsNodes().size > 1 }
        compose.onAllNodesWithText("блок")[1].performClick()
        waitFor { server.user(boris)!!.blocked }
        compose.waitForText("откр.")
        compose.onNodeWithText("откр.").performClick()
        // Unblocking must flip the server flag back, after which the row's block label returns.
        waitFor { !server.user(boris)!!.blocked }
        compose.waitForText("блок")
    }
}

package ru.melnera.remote

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.melnera.remote.msg.MsgStore
import ru.melnera.stubs.MsgServerStub

/** The messenger's store against the server replacement: sync apply, live events, an expired session. */
@RunWith(RobolectricTestRunner::class)
class MsgRulesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MsgServerStub(0).start()

    @After fun tearDown() = server.stop()

    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("condition not met")
    }

    @Test
    fun syncAppliesDialogsLiveMessagesArriveAndA401SignsOut() {
        val anna = server.addUser("anna2", "пароль", "Анна")
        val boris = server.addUser("boris2", "пароль", "Борис")
        val dialog = server.addContact(anna, server.inviteCode(boris)).id
        server.sendAs(boris, dialog, "привет")
        val token = server.tokenFor(anna)
        app.getSharedPreferences("zremote_msg", Context.MODE_PRIVATE).edit()
            .putString("server", server.base).putString("token", token).commit()
        val store = MsgStore(app)
        // The sync brings the user, the dialog with its peer, last message and unread count.
        waitFor { store.connected && store.dialogs.isNotEmpty() }
        assertEquals("Анна", store.me?.name)
        val shown = store.dialogs.single()
        assertEquals(Triple("Борис", "привет", 1), Triple(shown.peer?.name, shown.last?.text, shown.unread))
        // A message sent meanwhile arrives over the live socket.
        server.sendAs(boris, dialog, "как дела?")
        waitFor { store.dialogs.single().last?.text == "как дела?" }
        // Once the server drops the token, the next call's 401 ends the session.
        server.logout(token)
        store.refresh()
        waitFor { store.token == null }
        assertEquals("сессия истекла", store.error)
        assertTrue(store.dialogs.isEmpty())
    }

    @Test
    fun signingOutDropsTheTokenOnTheServer() {
        val token = server.tokenFor(server.addUser("vera", "пароль", "Вера"))
        app.getSharedPreferences("zremote_msg", Context.MODE_PRIVATE).edit()
            .putString("server", server.base).putString("token", token).commit()
        val store = MsgStore(app)
        waitFor { store.connected }
        // The local state goes first; the logout request still carries the old token.
        store.signOut(null)
        assertEquals(null, store.token)
        waitFor { token !in server.tokens }
    }
}

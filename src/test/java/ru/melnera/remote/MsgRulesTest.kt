/*
 * Tests MsgStore directly against the messenger server stub, with no UI. Each test stores a server
 * base URL and a token in the zremote_msg preferences before building the store, and then polls
 * the store's fields. The tests cover the start-up sync and live delivery, and sign-out both after
 * a 401 and after a block. They also cover a server-side token drop on sign-out, parsing of
 * messages that contain nulls, and the media cache's download-once and path rules. The last tests
 * check parsing of the admin lists and a video note sent as an upload followed by a message.
 */
package ru.melnera.remote

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.graphics.Bitmap
import org.json.JSONObject
import org.junit.Assert.assertNull
import ru.melnera.remote.msg.MsgImageLoadTask
import ru.melnera.remote.msg.MsgStore
import ru.melnera.remote.msg.sendVideoNoteBody
import java.io.ByteArrayOutputStream
import java.io.File
import ru.melnera.stubs.MsgServerStub

/** The messenger's store against the server replacement: parsing, sync apply, live events, an expired session, the media cache. */
@RunWith(RobolectricTestRunner::class)
class MsgRulesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MsgServerStub(0).start()

    @After fun tearDown() = server.stop()

    @Test
    fun syncAppliesDialogsLiveMessagesArriveAndA401SignsOut() {
        val anna = server.addUser("anna2", "пароль", "Анна")
        val boris = server.addUser("boris2", "пароль", "Борис")
        val dialog = server.addContact(anna, server.inviteCode(boris)).id
        server.sendAs(boris, dialog, "привет")
        val token = server.tokenFor(anna)
        app.getSharedPreferences("zremote_msg", Context.MODE_PRIVATE).edit()
            .putString("server", server.base).putString("token", token).commit()
        // No call is made here: building the store with a saved token is all the test does before
        // waiting for the sync.
        val store = MsgStore(app)
        // The sync brings the user, the dialog with its peer, last message and unread count.
        waitFor { store.connected && store.dialogs.isNotEmpty() }
        assertEquals("Анна", store.me?.name)
        val shown = store.dialogs.single()
        // The unread count is 1, because the only message came from the peer and nothing was
        // marked read.
        assertEquals(Triple("Борис", "привет", 1), Triple(shown.peer?.name, shown.last?.text, shown.unread))
        // A message sent meanwhile arrives over the live socket, once the server holds it.
        waitFor { server.socketsOf(anna) > 0 }
        server.sendAs(boris, dialog, "как дела?")
        waitFor { store.dialogs.single().last?.text == "как дела?" }
        // Once the server drops the token, the next call's 401 ends the session.
        server.logout(token)
        store.refresh()
        waitFor { store.token == null }
        assertEquals("сессия истекла", store.error)
        // Ending the session also empties the dialog list.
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
        // Polls, because the token leaves the server's map only after signOut has already
        // returned.
        waitFor { token !in server.tokens }
    }

    @Test
    fun messagesParseNullsAsMissing() {
        // The JSON null text and the absent read_at both read as null. id, dialog_id and
        // created_at come back as Long, and sender_id as Int.
        val m = MsgStore.readMessage(JSONObject("""{"id":7,"dialog_id":3,"sender_id":2,"kind":"photo","text":null,"media_id":"ab","created_at":100}"""))!!
        assertEquals(listOf<Any?>(7L, 3L, 2, "photo", null, "ab", 100L, null),
            listOf(m.id, m.dialogId, m.senderId, m.kind, m.text, m.mediaId, m.createdAt, m.readAt))
        // An object without a kind defaults to text, and a null object gives null.
        assertEquals("text", MsgStore.readMessage(JSONObject("{}"))!!.kind)
        assertNull(MsgStore.readMessage(null))
    }

    @Test
    fun picturesDownloadOnceIntoTheCacheAndStayInsideIt() {
        val vera = server.addUser("vera2", "пароль", "Вера")
        app.getSharedPreferences("zremote_msg", Context.MODE_PRIVATE).edit()
            .putString("server", server.base).putString("token", server.tokenFor(vera)).commit()
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val id = server.upload(vera, "photo", "image/png", png).id
        val store = MsgStore(app)
        // Counts only GET requests for this media id, so the later assertions show whether a
        // second download happened.
        val downloads = { server.requests.count { it == "GET /privmsg-api/api/media/$id" } }
        // The first load downloads the image and writes it under media.dir, named by its id.
        assertTrue(MsgImageLoadTask(store.media, id).load() != null)
        assertEquals(png.toList(), File(store.media.dir, id).readBytes().toList())
        // Dropped from memory, it is decoded again from the file, not downloaded again.
        store.media.bitmaps.evictAll()
        assertTrue(MsgImageLoadTask(store.media, id).load() != null)
        assertEquals(1, downloads())
        // An id that leaves the cache folder is neither fetched nor written.
        assertNull(MsgImageLoadTask(store.media, "../$id").load())
        assertEquals(1, downloads())
    }

    @Test
    fun adminListsParseWipedDialogsRevokedInvitesAndBlockedUsers() {
        val root = server.addUser("root2", "пароль", "Админ", "admin")
        val gleb = server.addUser("gleb", "пароль", "Глеб")
        val dina = server.addUser("dina", "пароль", "Дина")
        val dialog = server.addContact(gleb, server.inviteCode(dina)).id
        server.sendAs(gleb, dialog, "привет")
        // The wipe turns the dialog's one message into an archived one, so the overview expects 0
        // dialogs, 1 wiped dialog, 0 messages and 1 archived.
        server.wipe(dialog)
        server.revokeInvite(server.createInvite(root, 24, "заметка").code)
        server.block(dina, true)
        app.getSharedPreferences("zremote_msg", Context.MODE_PRIVATE).edit()
            .putString("server", server.base).putString("token", server.tokenFor(root)).commit()
        val store = MsgStore(app)
        store.loadAdmin()
        waitFor { store.overview != null }
        assertEquals(listOf(3, 0, 1, 0, 1), store.overview!!.let { listOf(it.users, it.dialogs, it.wipedDialogs, it.messages, it.archivedMessages) })
        val d = store.adminDialogs.single()
        // The wiped dialog still names both members but is not active.
        assertEquals(listOf<Any?>("Глеб", "Дина", false), listOf(d.a.name, d.b.name, d.active))
        assertTrue(d.wipedAt != null)
        assertEquals(listOf(true, "заметка"), store.invites.single().let { listOf(it.revoked, it.note) })
        // The blocked user was created last, and the test expects that user last in the list.
        assertEquals(listOf(false, false, true), store.adminUsers.map { it.blocked })
    }

    @Test
    fun aBlockedUserIsSignedOutByTheSocket() {
        val zoya = server.addUser("zoya", "пароль", "Зоя")
        val token = server.tokenFor(zoya)
        app.getSharedPreferences("zremote_msg", Context.MODE_PRIVATE).edit()
            .putString("server", server.base).putString("token", token).commit()
        val store = MsgStore(app)
        // The start's requests (two syncs, my code) are answered before the block, so none meets a 401.
        waitFor { store.connected && store.myCode != null && server.requests.count { it.endsWith("/api/sync") } == 2 }
        Thread.sleep(500)
        // The block is made on the server only. The store learns of it through its socket, signs
        // out with its own error text, and the token is removed on the server as well.
        server.block(zoya, true)
        waitFor { store.token == null }
        assertEquals("доступ закрыт", store.error)
        assertTrue(token !in server.tokens)
    }

    @Test
    fun aVideoNoteUploadsWithItsDurationThenGoesOutAsAMessage() {
        val olga = server.addUser("olga", "пароль", "Ольга")
        // dialogBetween makes the dialog directly, without an invite code.
        val dialog = server.dialogBetween(olga, server.addUser("petr", "пароль", "Пётр"))
        app.getSharedPreferences("zremote_msg", Context.MODE_PRIVATE).edit()
            .putString("server", server.base).putString("token", server.tokenFor(olga)).commit()
        val store = MsgStore(app)
        // Four bytes are enough, since only kind, type, duration and size are checked and nothing
        // is decoded.
        val note = File(app.cacheDir, "note-1.mp4").apply { writeBytes(byteArrayOf(0, 0, 0, 24)) }
        // sendVideoNoteBody suspends, and runBlocking waits until both the upload and the message
        // send have finished.
        kotlinx.coroutines.runBlocking { store.sendVideoNoteBody(dialog, note, 1500) }
        val media = server.media.single()
        // The 1500 passed in must arrive as the media's durationMs, with the file's four bytes.
        assertEquals(listOf<Any?>("video_note", "video/mp4", 1500L, 4), listOf(media.kind, media.mime, media.durationMs, media.bytes.size))
        assertEquals(media.id, store.messagesByDialog[dialog]!!.single { it.kind == "video_note" }.mediaId)
        // The recording file is deleted once the note has been sent.
        assertTrue(!note.exists())
    }
}

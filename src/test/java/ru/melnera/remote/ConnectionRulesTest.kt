/*
 * Checks three connection rules without any agent. PairingPayload.fromUri parses pair links,
 * AppSettings.save stores a blank port as 8777, and RemoteClient.scheduleReconnect produces the
 * reconnect delays, status texts and the paused case.
 */
package ru.melnera.remote

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules under pairing and connecting: link parsing, the blank port, the reconnect back-off. */
@RunWith(RobolectricTestRunner::class)
class ConnectionRulesTest {

    @Test
    fun pairingLinkParsing() {
        val full = PairingPayload.fromUri(Uri.parse("zremote://pair?host=10.0.0.5&port=9000&pin=1234&tls=1&fp=AB:cd"))
        assertEquals(PairingPayload(9000, "10.0.0.5", "1234", "AB:cd", true), full)
        // An empty port value falls back to 8777, and a missing tls parameter reads as false.
        assertEquals(8777, PairingPayload.fromUri(Uri.parse("zremote://pair?host=pc&port=&pin=1"))!!.port)
        assertEquals(false, PairingPayload.fromUri(Uri.parse("zremote://pair?host=pc&pin=1"))!!.tls)
        // A link with no pin, a link with another scheme, and text that is not a link all give
        // null.
        assertNull(PairingPayload.fromUri(Uri.parse("zremote://pair?host=pc")))
        assertNull(PairingPayload.fromUri(Uri.parse("https://pc/?host=pc&pin=1")))
        assertNull(PairingPayload.fromUri(Uri.parse("просто текст")))
    }

    @Test
    fun blankPortIsSavedAs8777() {
        val settings = AppSettings(ApplicationProvider.getApplicationContext<Context>())
        settings.save("pc", " ", "1234")
        assertEquals("8777", settings.prefs.getString("port", null))
    }

    @Test
    fun reconnectBacksOffUpTo15Seconds() {
        val client = RemoteClient()
        // With no endpoint set, scheduling only shows the no-connection status.
        client.scheduleReconnect(false)
        assertEquals("Нет подключения", client.status)
        client.endpoint = "ws://127.0.0.1:1/ws?pin=1"
        // Seven scheduled attempts in a row give delays of 0, 1, 2, 4 and 8 seconds, and then the
        // delay stays at the 15-second cap.
        val seen = (1..7).map { client.scheduleReconnect(false); client.status }
        assertEquals(listOf(0, 1, 2, 4, 8, 15, 15).map { "Переподключение через $it с" }, seen)
        // Passing true shows the plain reconnecting status instead of a countdown.
        client.scheduleReconnect(true)
        assertEquals("Переподключение…", client.status)
        // While paused, a new schedule creates no reconnect job.
        client.paused = true
        client.cancelReconnect()
        client.scheduleReconnect(false)
        assertNull(client.reconnectJob)
    }
}

/*
 * Checks two helpers without a UI. MarkdownLinkHandler turns raw link text into a URL, leaving web
 * links in WebLinks.pending and starting an activity for other schemes. ZLog moves its file aside
 * once it grows past 512 * 1024 bytes and reports an empty log when nothing is left.
 */
package ru.melnera.remote

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules under links and the log: link normalisation, log rotation, the empty log. */
@RunWith(RobolectricTestRunner::class)
class LogLinkRulesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun linksAreNormalisedBeforeOpening() {
        val open = MarkdownLinkHandler(app)
        // A bare www host gets https. An IP address or localhost with a port gets http.
        // Surrounding spaces are trimmed, and an existing scheme keeps its case.
        for ((raw, expected) in listOf(
            "www.example.org/a" to "https://www.example.org/a",
            "192.168.1.5:8080/x" to "http://192.168.1.5:8080/x",
            "localhost:3000" to "http://localhost:3000",
            "  HTTPS://Example.org  " to "HTTPS://Example.org",
        )) {
            open(raw)
            assertEquals(expected, WebLinks.pending)
        }
        // pending is cleared first, so the null check below shows the tg link was not stored
        // there.
        WebLinks.pending = null
        open("tg://resolve?domain=x")
        // A non-web scheme is handed to an activity with the text unchanged as its data.
        assertEquals("tg://resolve?domain=x", shadowOf(app).nextStartedActivity.dataString)
        assertEquals(null, WebLinks.pending)
    }

    @Test
    fun logRotatesPast512KbAndReportsAnEmptyLog() {
        val dir = File(app.cacheDir, "rotation").apply { deleteRecursively(); mkdirs() }
        // ZLog.file is shared state, so the old value is put back in finally and later tests keep
        // their log file.
        val saved = ZLog.file
        try {
            ZLog.file = File(dir, "zremote.log").apply { writeText("x".repeat(512 * 1024)) }
            // A file of exactly 524288 bytes is not rotated. One more byte moves it to
            // zremote.previous.log, which then holds 524289 bytes.
            ZLog.rotateIfNeeded()
            assertTrue(ZLog.file!!.exists())
            ZLog.file!!.appendText("y")
            ZLog.rotateIfNeeded()
            assertFalse(ZLog.file!!.exists())
            assertEquals(512L * 1024 + 1, File(dir, "zremote.previous.log").length())
            // With the in-memory buffer empty and the file gone, readAll ends with the empty-log
            // text.
            ZLog.pending = StringBuilder()
            assertTrue(ZLog.readAll().endsWith("Журнал пуст"))
        } finally {
            ZLog.file = saved
        }
    }
}

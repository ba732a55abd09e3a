/*
 * Runs Updater against UpdateServerStub and reads only its state, lastError, progress and the
 * updates cache folder. Each checkCloud is followed by waitFor, which runs the main looper until
 * the state settles.
 */
package ru.melnera.remote

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.melnera.stubs.UpdateServerStub

/** Updater against the update stand-in: version compare, the url relative to the manifest, fallbacks, progress scale. */
@RunWith(RobolectricTestRunner::class)
class UpdateRulesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A fresh update server per test, serving a 4096-byte APK.
     */
    private val server = UpdateServerStub(apkBytes = 4096).start()
    private val updater = Updater(app)

    @After fun tearDown() = server.stop()

    @Test
    fun newerVersionsDownloadFromTheRelativeUrlAndAnApkNoNewerIsDropped() {
        // The manifest offers 38 but the APK inside is 37: it is deleted, nothing new.
        server.apkVersionCode = 37
        updater.checkCloud(server.manifestUrl)
        waitFor { updater.state is UpdateState.UpToDate }
        // The too-old APK has been deleted, leaving the updates folder empty.
        assertEquals(emptyList<String>(), File(app.cacheDir, "updates").list()!!.toList())
        server.apkVersionCode = null
        updater.checkCloud(server.manifestUrl)
        waitFor { updater.state is UpdateState.Ready }
        // The APK url is resolved against the manifest's own location under /zremote/.
        assertEquals("http://127.0.0.1:${server.port}/zremote/ZRemote-38.apk", (updater.state as UpdateState.Ready).info.url)
        // The same version as the app's is nothing new.
        server.versionCode = 37
        server.versionName = "0.37"
        updater.checkCloud(server.manifestUrl)
        waitFor { updater.state is UpdateState.UpToDate }
        assertEquals(UpdateState.UpToDate("0.37"), updater.state)
    }

    @Test
    fun aMissingManifestIsTriedTwiceThenTheFallbacks() {
        updater.checkCloud("http://127.0.0.1:${server.port}/zremote/missing.json")
        waitFor { updater.state is UpdateState.Failed }
        // Exactly two requests for the missing manifest are made before the updater gives up on
        // it.
        assertEquals(2, server.requests.count { it == "GET /zremote/missing.json" })
        assertTrue(updater.lastError!!, updater.lastError!!.contains("updates.example"))
    }

    @Test
    fun progressIsInPercent() {
        // Sets the state directly; progress maps the fraction 0.5 to 50.
        updater.state = UpdateState.Downloading(UpdateInfo(38, "0.38", "", ""), 0.5f)
        assertEquals(50, runBlocking { updater.progress.first() })
    }
}

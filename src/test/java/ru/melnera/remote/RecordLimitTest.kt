/*
 * Checks that trackElapsed, run as a coroutine over a state holding the active Recording, tracks
 * the Robolectric system clock and closes the recording at one minute, then completes. Two clocks
 * are moved: ShadowSystemClock drives the elapsed value, and the test scheduler lets the loop's
 * waits pass.
 */
package ru.melnera.remote

import androidx.camera.video.FileOutputOptions
import androidx.camera.video.OutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import ru.melnera.remote.msg.trackElapsed
import java.io.File
import java.time.Duration

/** A video note's recording is stopped at one minute (trackElapsed); msg/ is instrumented so its clock is the shadow one. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ru.melnera.remote.msg"])
class RecordLimitTest {
    @Test
    fun recordingIsClosedAtOneMinute() = runTest {
        // A recording of a recorder that never started: closing it only marks it closed.
        val recording = Recording::class.java.getDeclaredConstructor(Recorder::class.java, Long::class.java,
            OutputOptions::class.java, Boolean::class.java, Boolean::class.java).apply { isAccessible = true }
            .newInstance(Recorder.Builder().build(), 1L, FileOutputOptions.Builder(File("note.mp4")).build(), false, false)
        val active = mutableStateOf<Recording?>(recording)
        val elapsed = mutableStateOf(0L)
        val job = launch { trackElapsed(active, elapsed) }
        // runCurrent lets trackElapsed start before any time passes.
        runCurrent()
        ShadowSystemClock.advanceBy(Duration.ofMillis(59_900))
        // Moving virtual time 101 ms lets the loop read the shadow clock again. At 59 900 ms it is
        // under the minute, so the recording stays open.
        advanceTimeBy(101)
        assertEquals(59_900L, elapsed.value)
        assertFalse(recording.isClosed)
        // Another 100 ms reaches 60 000 ms, so the next pass closes the recording and the
        // coroutine returns.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100))
        advanceTimeBy(101)
        assertTrue(recording.isClosed)
        assertTrue(job.isCompleted)
    }
}

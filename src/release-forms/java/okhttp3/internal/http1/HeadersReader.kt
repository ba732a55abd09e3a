/*
 * Serves several unrelated roles on one pair of fields, and the constructor used decides the role.
 * With a BufferedSource it reads an HTTP header block. As classId 7 it is a growable bitset made
 * of chained 64-bit words. With a DefaultExtractorInput it forwards the extractor calls and shifts
 * positions by a start offset. With a StateCallback it computes a reopen backoff, and left empty
 * it gathers exceptions until a 100 ms deadline passes.
 */
package okhttp3.internal.http1

import android.os.SystemClock
import androidx.camera.camera2.internal.Camera2CameraImpl.StateCallback
import androidx.media3.common.C
import androidx.media3.common.VideoSize
import androidx.media3.common.util.Log
import androidx.media3.common.util.TimedValueQueue
import androidx.media3.exoplayer.video.CompositingVideoSinkProvider
import androidx.media3.exoplayer.video.VideoFrameReleaseControl
import androidx.media3.extractor.DefaultExtractorInput
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import androidx.media3.extractor.jpeg.`StartOffsetExtractorOutput$1`
import okhttp3.Headers
import okio.BufferedSource

/**
 * Each method casts source to the type its role expects, so calling a method that belongs to
 * another role fails at the cast.
 */
class HeadersReader : ExtractorInput, ExtractorOutput {
    /**
     * The value 7 marks a bitset node, and toString checks for it.
     */
    val classId: Int
    /**
     * Its meaning follows the role: the remaining header byte budget, a 64-bit word of bits, a
     * start offset, a start time or a deadline.
     */
    var headerLimit: Long = 0L
    /**
     * Holds the wrapped delegate, the next bitset node, or the exception that is waiting to be
     * thrown.
     */
    var source: Any? = null

    constructor(classId: Int) {
        this.classId = classId
        // For 7, headerLimit is already 0 from its initializer, so the node starts with no bits
        // set.
        when (classId) {
            7 -> {
                headerLimit = 0L
            }
        }
    }

    constructor(headerLimit: Long, source: Any?, classId: Int) {
        this.classId = classId
        this.headerLimit = headerLimit
        this.source = source
    }

    constructor(source: BufferedSource) {
        this.classId = 0
        this.source = source
        // The budget covers the whole header block, not each line.
        headerLimit = HeadersReader.HEADER_LIMIT
    }

    constructor(provider: CompositingVideoSinkProvider, videoFrameReleaseControl: VideoFrameReleaseControl) {
        this.classId = 3
        this.source = videoFrameReleaseControl
        VideoFrameReleaseControl.FrameReleaseInfo()
        TimedValueQueue<Long>(0, 0.toByte())
        TimedValueQueue<VideoSize>(0, 0.toByte())
        // Integer.bitCount(16) is 1 because 16 is a power of two, so this evaluates to
        // LongArray(16).
        LongArray(if (Integer.bitCount(16) != 1) Integer.highestOneBit(15) shl 1 else 16)
        VideoSize.UNKNOWN
        headerLimit = C.TIME_UNSET
    }

    constructor(source: StateCallback) {
        this.classId = 1
        this.source = source
        // A value of -1 means no start time has been taken yet, and getReopenDelayMs records one
        // on its first call.
        headerLimit = -1L
    }

    constructor(source: DefaultExtractorInput, headerLimit: Long) {
        this.classId = 5
        this.source = source
        // The wrapped input must already be at or past the offset, so the positions reported after
        // subtraction start at zero or above.
        Log.checkArgument(source.getPosition() >= headerLimit)
        this.headerLimit = headerLimit
    }

    override fun advancePeekPosition(length: Int) {
        (this.source as ExtractorInput).advancePeekPosition(length)
    }

    /**
     * Counts the set bits below index across the chain. For headerLimit 0b1011 and index 2, the
     * mask is 0b11 and the result is 2. For index 70 it counts all 64 bits of this word and then
     * the bits below 6 in the next node. With no next node, any index of 64 or more counts only
     * this word.
     */
    fun countOnesBefore(index: Int): Int {
        val reader = this.source as HeadersReader?
        if (reader == null) {
            return if (index >= 64) {
                java.lang.Long.bitCount(headerLimit)
            } else {
                java.lang.Long.bitCount(headerLimit and ((1L shl index) - 1L))
            }
        }
        if (index < 64) {
            return java.lang.Long.bitCount(headerLimit and ((1L shl index) - 1L))
        }
        return reader.countOnesBefore(index - 64) + java.lang.Long.bitCount(headerLimit)
    }

    override fun endTracks() {
        (this.source as ExtractorOutput).endTracks()
    }

    /**
     * Adds a new empty node of classId 7 when this node is the last in the chain.
     */
    fun ensureNext() {
        if ((this.source as HeadersReader?) == null) {
            this.source = HeadersReader(7)
        }
    }

    /**
     * An index of 64 or more grows the chain as needed. For example, get(130) creates up to two
     * nodes and then tests bit 2 of the third.
     */
    fun get(index: Int): Boolean {
        return if (index >= 64) {
            ensureNext()
            (this.source as HeadersReader).get(index - 64)
        } else {
            val mask = 1L shl index
            (headerLimit and mask) != 0L
        }
    }

    override fun getLength(): Long {
        // With a wrapped length of 1000 and an offset of 200, this reports 800. The same
        // subtraction applies to the peek and read positions below.
        return (this.source as ExtractorInput).getLength() - headerLimit
    }

    override fun getPeekPosition(): Long {
        return (this.source as ExtractorInput).getPeekPosition() - headerLimit
    }

    override fun getPosition(): Long {
        return (this.source as ExtractorInput).getPosition() - headerLimit
    }

    /**
     * The delay grows with the time since the first call: 1000 ms for up to 2 minutes, 2000 ms for
     * up to 5 minutes, and 4000 ms after that. For example, 150000 ms elapsed gives 2000. If the
     * callback says not to resume actively, the result is 700 and no start time is recorded.
     */
    fun getReopenDelayMs(): Int {
        val stateCallback = this.source as StateCallback
        if (!stateCallback.shouldActiveResume()) {
            return 700
        }
        val now = SystemClock.uptimeMillis()
        if (headerLimit == -1L) {
            headerLimit = now
        }
        val diff = now - headerLimit
        if (diff <= 120_000L) {
            return 1000
        }
        if (diff <= 300_000L) {
            return 2000
        }
        return 4000
    }

    override fun peekFully(offset: Int, length: Int, allowEndOfInput: Boolean, target: ByteArray): Boolean {
        return (this.source as ExtractorInput).peekFully(offset, length, allowEndOfInput, target)
    }

    override fun peekFully(target: ByteArray, offset: Int, length: Int) {
        (this.source as ExtractorInput).peekFully(target, offset, length)
    }

    override fun read(target: ByteArray, offset: Int, length: Int): Int {
        return (this.source as ExtractorInput).read(target, offset, length)
    }

    fun readHeaders(): Headers {
        val builder = Headers.Builder()
        while (true) {
            // readUtf8LineStrict throws if no newline appears within the remaining budget.
            // Subtracting each line's length keeps the total for the block bounded, so a
            // 100-character line leaves 262044 of 262144.
            val line = (this.source as BufferedSource).readUtf8LineStrict(headerLimit)
            headerLimit -= line.length.toLong()
            // The empty line that ends a header block stops the loop.
            if (line.length == 0) {
                break
            }
            // The search starts at index 1, so a leading colon is never taken as the separator.
            // "Host: a" gives name "Host" and value " a", and ":x:y" gives name ":x" and value
            // "y".
            val idx = line.indexOf(':', 1, false)
            if (idx != -1) {
                val name = line.substring(0, idx)
                val value = line.substring(idx + 1)
                builder.addLenient(name, value)
            } else if (line.get(0) == ':') {
                val name = line.substring(1)
                builder.addLenient("", name)
            } else {
                // A line with no colon at all is kept whole as a value with an empty name.
                builder.addLenient("", line)
            }
        }
        return builder.build()
    }

    override fun readFully(offset: Int, length: Int, allowEndOfInput: Boolean, target: ByteArray): Boolean {
        return (this.source as ExtractorInput).readFully(offset, length, allowEndOfInput, target)
    }

    override fun readFully(target: ByteArray, offset: Int, length: Int) {
        (this.source as ExtractorInput).readFully(target, offset, length)
    }

    /**
     * Clears this word and, by recursion, every later node, while keeping the chain's length.
     */
    fun reset() {
        headerLimit = 0L
        val reader = this.source as HeadersReader?
        if (reader != null) {
            reader.reset()
        }
    }

    override fun resetPeekPosition() {
        (this.source as ExtractorInput).resetPeekPosition()
    }

    override fun seekMap(seekMap: SeekMap) {
        // The delegate receives a wrapper built from this reader and the original map, not the map
        // itself.
        val offsetSeekMap = `StartOffsetExtractorOutput$1`(this, seekMap, seekMap)
        (this.source as ExtractorOutput).seekMap(offsetSeekMap)
    }

    override fun skipFully(length: Int) {
        (this.source as ExtractorInput).skipFully(length)
    }

    /**
     * The first exception is stored and sets a deadline 100 ms later. For example, an exception at
     * t=0 sets the deadline to 100 and a call at t=50 does nothing. A call at t=120 adds its
     * exception to the first as suppressed, clears the slot and throws the first. Exceptions from
     * calls in between are not kept.
     */
    fun throwExceptionIfDeadlineIsReached(exception: Exception) {
        val now = SystemClock.elapsedRealtime()
        if ((this.source as Exception?) == null) {
            this.source = exception
            headerLimit = now + 100L
        }
        if (now >= headerLimit) {
            val first = this.source as Exception
            if (first !== exception) {
                first.addSuppressed(exception)
            }
            val e = this.source as Exception
            this.source = null
            throw e
        }
    }

    override fun toString(): String {
        // Only bitset nodes print their bits. A single word of 5 prints "101", and a chain prints
        // the later nodes first with "xx" before this node's word.
        return if (this.classId != 7) {
            super.toString()
        } else if (this.source == null) {
            java.lang.Long.toBinaryString(headerLimit)
        } else {
            val sourceString = (this.source as HeadersReader).toString()
            "${sourceString}xx${java.lang.Long.toBinaryString(headerLimit)}"
        }
    }

    override fun track(id: Int, type: Int): TrackOutput {
        return (this.source as ExtractorOutput).track(id, type)
    }

    companion object {
        /**
         * 262144 bytes is 256 × 1024, or 256 KiB.
         */
        const val HEADER_LIMIT = 262144L
    }
}

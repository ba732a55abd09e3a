/*
 * Standalone helpers with no shared state and no required call order: lazy-value factories, a
 * close that keeps an earlier failure, ASCII-only case comparison and conversion, protocol-name
 * parsing, PCR extraction from a transport-stream packet, array clearing, and starting a
 * cancellable coroutine.
 */
package kotlin.io

import androidx.media3.common.C
import androidx.media3.common.util.ParsableByteArray
import java.io.Closeable
import java.io.IOException
import kotlin.Lazy
import kotlin.SynchronizedLazyImpl
import kotlin.UnsafeLazyImpl
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith
import okhttp3.Protocol

/**
 * Returns the synchronized implementation, so the initializer runs at most once even when several
 * threads read the value.
 */
fun <T> lazy(initializer: () -> T): SynchronizedLazyImpl<T> = SynchronizedLazyImpl(initializer)

/** Ленивое значение без синхронизации между потоками. */
fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = UnsafeLazyImpl(initializer)

/**
 * With no cause, a failure from close propagates; otherwise it is added to cause as suppressed, so
 * the earlier error stays primary. A null receiver does nothing.
 */
fun Closeable?.closeFinally(cause: Throwable?) {
    if (this == null) return
    if (cause == null) {
        close()
    } else {
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
    }
}

/** Сравнение без учёта регистра только для латинских букв. */
fun equalsIgnoreCase(text: CharSequence, other: String): Boolean {
    val length = text.length
    if (text === other) return true
    if (length != other.length) return false
    for (i in 0 until length) {
        val c1 = text[i]
        val c2 = other[i]
        if (c1 != c2) {
            // Maps a letter of either case to 0..25, so 'A' and 'a' both give 97-97=0; any other
            // character wraps or exceeds 25, so a mismatch that is not a case pair returns false.
            val folded = ((c1.code or 0x20) - 97).toChar()
            if (folded >= '\u001a' || folded != ((c2.code or 0x20) - 97).toChar()) return false
        }
    }
    return true
}

/**
 * Unknown names throw instead of mapping to a default.
 */
@Throws(IOException::class)
fun get(protocol: String): Protocol = when (protocol) {
    "http/1.0" -> Protocol.HTTP_1_0
    "http/1.1" -> Protocol.HTTP_1_1
    "h2_prior_knowledge" -> Protocol.H2_PRIOR_KNOWLEDGE
    "h2" -> Protocol.HTTP_2
    "spdy/3.1" -> Protocol.SPDY_3
    "quic" -> Protocol.QUIC
    else -> throw IOException("Unexpected protocol: $protocol")
}

/**
 * Folds the high 32 bits into the low ones; for example, 0x1_00000001 gives 1 xor 1 = 0.
 */
fun hashCode(value: Long): Int = (value xor (value ushr 32)).toInt()

/**
 * The match is case-sensitive, and only exactly GET and HEAD are excluded.
 */
fun permitsRequestBody(method: String): Boolean = !(method == "GET" || method == "HEAD")

/** Читает PCR из TS-пакета с заданным PID; иначе C.TIME_UNSET. */
fun readPcrFromPacket(packetBuffer: ParsableByteArray, startOfPacket: Int, pcrPid: Int): Long {
    packetBuffer.setPosition(startOfPacket)
    if (packetBuffer.bytesLeft() < 5) return C.TIME_UNSET
    val header = packetBuffer.readInt()
    // Bit 0x800000 is the transport error flag and bits 0x1FFF00 hold the 13-bit PID, so errored
    // packets and packets with other PIDs give no PCR.
    if ((header and 0x800000) != 0) return C.TIME_UNSET
    if (((header and 0x1FFF00) shr 8) != pcrPid) return C.TIME_UNSET
    // Requires the adaptation-field flag, an adaptation length of at least 7, and the PCR flag
    // 0x10 before the six PCR bytes are read.
    if ((header and 0x20) != 0 && packetBuffer.readUnsignedByte() >= 7 && packetBuffer.bytesLeft() >= 7 &&
        (packetBuffer.readUnsignedByte() and 0x10) == 0x10
    ) {
        val pcrBytes = ByteArray(6)
        packetBuffer.readBytes(pcrBytes, 0, 6)
        // Builds the 33-bit PCR base from four bytes plus the top bit of the fifth; the extension
        // is dropped.
        return ((pcrBytes[0].toLong() and 0xFFL) shl 25) or
            ((pcrBytes[1].toLong() and 0xFFL) shl 17) or
            ((pcrBytes[2].toLong() and 0xFFL) shl 9) or
            ((pcrBytes[3].toLong() and 0xFFL) shl 1) or
            ((pcrBytes[4].toLong() and 0xFFL) shr 7)
    }
    return C.TIME_UNSET
}

/**
 * The range is end-exclusive; when fromIndex >= toIndex, nothing changes.
 */
fun <E> Array<E?>.resetRange(fromIndex: Int, toIndex: Int) {
    for (index in fromIndex until toIndex) {
        this[index] = null
    }
}

@OptIn(InternalCoroutinesApi::class)
fun <R, T> (suspend R.() -> T).startCoroutineCancellable(receiver: R, completion: Continuation<T>) {
    try {
        createCoroutineUnintercepted(receiver, completion).intercepted()
            .resumeCancellableWith(Result.success(Unit), null)
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
        throw e
    }
}

/** Перевод в нижний регистр только латинских букв. */
fun toLowerCase(text: String): String {
    val length = text.length
    var i = 0
    while (i < length) {
        // Copies the string only once an uppercase ASCII letter is found; with none, the same
        // instance is returned. XOR 0x20 turns 'B' (0x42) into 'b' (0x62).
        if (text[i] in 'A'..'Z') {
            val chars = text.toCharArray()
            while (i < length) {
                val c = chars[i]
                if (c in 'A'..'Z') {
                    chars[i] = (c.code xor 0x20).toChar()
                }
                i++
            }
            return String(chars)
        }
        i++
    }
    return text
}

/** Перевод в верхний регистр только латинских букв. */
fun toUpperCase(text: String): String {
    val length = text.length
    var i = 0
    while (i < length) {
        // Mirrors toLowerCase: copies from the first lowercase ASCII letter onward, otherwise
        // returns text itself.
        if (text[i] in 'a'..'z') {
            val chars = text.toCharArray()
            while (i < length) {
                val c = chars[i]
                if (c in 'a'..'z') {
                    chars[i] = (c.code xor 0x20).toChar()
                }
                i++
            }
            return String(chars)
        }
        i++
    }
    return text
}

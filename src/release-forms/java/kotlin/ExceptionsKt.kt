/*
 * Holds top-level helpers: formatting for task logs and durations, checked and saturating
 * conversion from Long to Int, boxing and unboxing of int arrays, stream copying, media-type
 * parsing, and a check of whether app tracing is on. The only shared state is the cached
 * reflective trace method and tag used by isEnabled, which fills them on its first reflective call
 * and reuses them afterwards.
 */
@file:JvmName("ExceptionsKt")

package kotlin

import android.os.Trace
import android.util.Log
import androidx.compose.foundation.layout.size
import com.google.common.primitives.Ints
import kotlin.internal.PlatformImplementations
import kotlin.internal.jdk7.JDK7PlatformImplementations
import kotlin.ranges.lenientFormat
import okhttp3.MediaType
import okhttp3.internal.concurrent.Task
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.TaskRunner
import ru.melnera.remote.*
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Arrays
import java.util.Collections
import java.util.Locale

@JvmField
var lastShown: Long = 0L

/**
 * Once isEnabled sets this, every later call takes the reflective path.
 */
@JvmField
var sIsTagEnabledMethod: Method? = null

@JvmField
var sTraceTagApp: Long = 0L

/**
 * The message is left-justified and padded to 22 characters so the task names line up in the log.
 */
fun log(task: Task, queue: TaskQueue, messageFormat: String) {
    TaskRunner.logger.fine("${queue.name} ${String.format("%-22s", messageFormat)}: ${task.name}")
}

/**
 * Adding an exception to itself is skipped. Below SDK 19 the reflective hook is used, and if that
 * hook is null the call does nothing.
 */
fun Throwable.addSuppressed(exception: Throwable) {
    if (this !== exception) {
        val sdkVersion = JDK7PlatformImplementations.ReflectSdkVersion.sdkVersion
        if (sdkVersion != null && sdkVersion < 19) {
            PlatformImplementations.ReflectThrowable.addSuppressed?.invoke(this, exception)
        } else {
            (this as java.lang.Throwable).addSuppressed(exception)
        }
    }
}

/**
 * A given transform always wins. Otherwise null and CharSequence values are appended directly, and
 * StringBuilder writes null as "null".
 */
fun <T> StringBuilder.appendElement(element: T, transform: ((T) -> CharSequence)?) {
    when {
        transform != null -> append(transform(element))
        element == null || element is CharSequence -> append(element as CharSequence?)
        element is Char -> append(element)
        else -> append(element.toString())
    }
}

fun asList(vararg backingArray: Int): List<Int> {
    if (backingArray.isEmpty()) {
        return Collections.emptyList()
    }
    // The array itself is passed to IntArrayAsList with start 0 and end equal to its size.
    return Ints.IntArrayAsList(0, backingArray.size, backingArray)
}

/**
 * A value outside the Int range wraps when converted, so the round trip no longer matches. For
 * example, 2^31 becomes Int.MIN_VALUE, and the mismatch is handed to checkArgument.
 */
fun checkedCast(value: Long): Int {
    val result = value.toInt()
    checkArgument(result.toLong() == value, "Out of range: %s", value)
    return result
}

/**
 * Clamps value into [min, 1073741823]. For example, value 5 with min 10 returns 10, and a min
 * above the fixed upper bound throws.
 */
fun constrainToRange(value: Int, min: Int): Int {
    if (min > 1073741823) {
        throw IllegalArgumentException(lenientFormat("min (%s) must be less than or equal to max (%s)", min, 1073741823))
    }
    return Math.min(Math.max(value, min), 1073741823)
}

/**
 * Each chunk the stream returns is written and counted until read reports end of stream with a
 * negative value, and the returned total is the number of bytes copied.
 */
fun InputStream.copyTo(out: OutputStream, bufferSize: Int): Long {
    val buffer = ByteArray(bufferSize)
    var bytes = read(buffer)
    var bytesCopied = 0L
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)
    }
    return bytesCopied
}

/**
 * Adding or subtracting half a unit before integer division rounds to the nearest unit, because
 * division truncates toward zero. For example, 1_234_567 ns gives "1 ms", and 999_500 ns moves up
 * to the ms branch as "1 ms". The result is right-aligned to 6 characters.
 */
fun formatDuration(ns: Long): String {
    val text = when {
        ns <= -999_500_000L -> "${(ns - 500_000_000) / 1_000_000_000} s "
        ns <= -999_500L -> "${(ns - 500_000) / 1_000_000} ms"
        ns <= 0L -> "${(ns - 500) / 1_000} \u00b5s"
        ns < 999_500L -> "${(ns + 500) / 1_000} \u00b5s"
        ns < 999_500_000L -> "${(ns + 500_000) / 1_000_000} ms"
        else -> "${(ns + 500_000_000) / 1_000_000_000} s "
    }
    return String.format("%6s", text)
}

/**
 * Parses "type/subtype; name=value" into a MediaType, with type and subtype lowercased. Names and
 * values are stored alternately in one flat list. A quoted value of more than two characters loses
 * its single quotes, a segment with no name is skipped, and any segment that does not match the
 * parameter pattern throws.
 */
fun String.get(): MediaType {
    val typeSubtype = MediaType.TYPE_SUBTYPE.matcher(this)
    require(typeSubtype.lookingAt()) { "No subtype found for: \"$this\"" }
    val type = typeSubtype.group(1).lowercase(Locale.US)
    val subtype = typeSubtype.group(2).lowercase(Locale.US)
    val parameterNamesAndValues = ArrayList<String>()
    val parameter = MediaType.PARAMETER.matcher(this)
    var start = typeSubtype.end()
    while (start < length) {
        parameter.region(start, length)
        require(parameter.lookingAt()) { "Parameter is not formatted correctly: \"${substring(start)}\" for: \"$this\"" }
        val name = parameter.group(1)
        if (name == null) {
            start = parameter.end()
            continue
        }
        val token = parameter.group(2)
        val value = when {
            token == null -> parameter.group(3)
            token.startsWith("'") && token.endsWith("'") && token.length > 2 -> token.substring(1, token.length - 1)
            else -> token
        }
        parameterNamesAndValues.add(name)
        parameterNamesAndValues.add(value)
        start = parameter.end()
    }
    return MediaType(this, type, subtype, parameterNamesAndValues.toTypedArray())
}

/**
 * Tries Trace.isEnabled first. If that method or class is missing on the platform, it falls back
 * to looking up TRACE_TAG_APP and isTagEnabled by reflection.
 */
fun isEnabled(): Boolean {
    try {
        if (sIsTagEnabledMethod == null) {
            return Trace.isEnabled()
        }
    } catch (ignored: NoSuchMethodError) {
    } catch (ignored: NoClassDefFoundError) {
    }
    return try {
        // Older platforms only expose the tag check through reflection.
        if (sIsTagEnabledMethod == null) {
            sTraceTagApp = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
            sIsTagEnabledMethod = Trace::class.java.getMethod("isTagEnabled", Long::class.javaPrimitiveType)
        }
        sIsTagEnabledMethod!!.invoke(null, sTraceTagApp) as Boolean
    } catch (e: Exception) {
        // An exception thrown inside isTagEnabled is rethrown, wrapped in a RuntimeException if it
        // is not one already. A failed lookup is only logged and reported as false.
        if (e is InvocationTargetException) {
            val cause = e.cause
            if (cause is RuntimeException) {
                throw cause
            }
            throw RuntimeException(cause)
        }
        Log.v("Trace", "Unable to call isTagEnabled via reflection", e)
        false
    }
}

/**
 * Values beyond the Int range are pinned to its nearest end; for example, 3_000_000_000 gives
 * Int.MAX_VALUE.
 */
fun saturatedCast(value: Long): Int {
    if (value > Int.MAX_VALUE) {
        return Int.MAX_VALUE
    }
    if (value < Int.MIN_VALUE) {
        return Int.MIN_VALUE
    }
    return value.toInt()
}

/**
 * An IntArrayAsList is copied straight from its start..end slice. Any other collection is unboxed
 * element by element, so a null element throws.
 */
fun toArray(collection: Collection<*>): IntArray {
    if (collection is Ints.IntArrayAsList) {
        return Arrays.copyOfRange(collection.array, collection.start, collection.end)
    }
    val boxedArray = collection.toTypedArray()
    val length = boxedArray.size
    val array = IntArray(length)
    for (i in 0 until length) {
        array[i] = (boxedArray[i]!! as Number).toInt()
    }
    return array
}

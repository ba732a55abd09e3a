package ru.melnera.remote

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.BasePlayer
import androidx.recyclerview.widget.RecyclerView
import java.io.IOException
import java.math.RoundingMode
import java.security.cert.Certificate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.math.abs
import kotlinx.coroutines.launch
import okhttp3.CipherSuite
import okhttp3.Handshake
import okhttp3.Response
import okhttp3.TlsVersion
import okhttp3.WebSocket
import okhttp3.internal.immutableListOf
import okhttp3.internal.ws.RealWebSocket
import okio.ByteString

// ───── Вспомогательные вычисления ────────────────────────────────────────────────

fun computeScrollExtent(state: RecyclerView.State, orientationHelper: BasePlayer, firstChild: View?, lastChild: View?, layoutManager: RecyclerView.LayoutManager, reverseLayout: Boolean): Int {
    // No laid-out children, no items, or a missing first or last view all give 0 before any
    // measurement.
    if (layoutManager.childCount == 0 || state.itemCount == 0 || firstChild == null || lastChild == null) return 0
    if (!reverseLayout) {
        firstChild.layoutParams as RecyclerView.LayoutParams
        throw NullPointerException()
    }
    // The extent is the decorated span from the first child's start to the last child's end,
    // capped at the total space: start 10, end 910 and total 800 give 800.
    val extent = orientationHelper.getDecoratedEnd(lastChild) - orientationHelper.getDecoratedStart(firstChild)
    return java.lang.Math.min(orientationHelper.getTotalSpace(), extent)
}

fun computeScrollRange(state: RecyclerView.State, orientationHelper: BasePlayer, firstChild: View?, lastChild: View?, layoutManager: RecyclerView.LayoutManager, reverseLayout: Boolean): Int {
    // Same guard as computeScrollExtent: an empty adapter or missing boundary children give a
    // range of 0.
    if (layoutManager.childCount == 0 || state.itemCount == 0 || firstChild == null || lastChild == null) return 0
    if (reverseLayout) {
        orientationHelper.getDecoratedEnd(lastChild)
        orientationHelper.getDecoratedStart(firstChild)
        firstChild.layoutParams as RecyclerView.LayoutParams
        throw NullPointerException()
    }
    // Outside reverse layout the range is just the number of items in state.
    return state.itemCount
}

fun copyOfRangeToIndexCheck(toIndex: Int, size: Int) {
    // toIndex is an exclusive end, so it may equal size: size 5 accepts 5 and rejects 6.
    if (toIndex > size) throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
}

/** Создаёт корутину из [block] без перехвата диспетчером. */
fun <R, T> createCoroutineUnintercepted(receiver: R, completion: Continuation<T>, block: suspend R.() -> T): Continuation<Unit> =
    block.createCoroutineUnintercepted(receiver, completion)

/** Оборачивает продолжение диспетчером из его контекста. */
fun <T> intercepted(continuation: Continuation<T>): Continuation<T> = continuation.intercepted()

/**
 * Starts block on the current thread with no dispatcher. The result is either block's value or the
 * coroutine-suspended marker, in which case completion is resumed later.
 */
fun <R, T> wrapWithContinuationImpl(receiver: R, completion: Continuation<T>, block: suspend R.() -> T): Any? =
    block.startCoroutineUninterceptedOrReturn(receiver, completion)

fun divide(a: Long, b: Long, mode: RoundingMode): Long {
    // Kotlin division truncates toward zero, so rem carries the sign of a; b equal to 0 throws
    // ArithmeticException here.
    var div = a / b
    val rem = a - b * div
    if (rem == 0L) return div
    // Equals 1 when a and b have the same sign and -1 otherwise: the shift gives 0 or -1, and
    // or-ing with 1 gives 1 or -1.
    val signum = 1 or (((a xor b) shr 63).toInt())
    when (mode) {
        // An exact quotient has already returned, so reaching this branch always throws.
        RoundingMode.UNNECESSARY -> if (rem != 0L) throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
        RoundingMode.DOWN -> {}
        // Example: a = -7 and b = 2 give div = -3, rem = -1 and signum = -1, so UP and FLOOR yield
        // -4 while CEILING and DOWN keep -3.
        RoundingMode.UP -> div += signum
        RoundingMode.CEILING -> if (signum > 0) div += signum
        RoundingMode.FLOOR -> if (signum < 0) div += signum
        RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN -> {
            val absRem = abs(rem)
            // This is 2|rem| - |b| written without doubling rem, so it cannot overflow; zero means
            // an exact half.
            val cmpRemToHalfDivisor = absRem - (abs(b) - absRem)
            if (cmpRemToHalfDivisor == 0L) {
                // On a tie, HALF_UP always rounds away from zero and HALF_EVEN only from an odd
                // quotient: 7/2 gives 4 under both, 5/2 gives 2 under HALF_EVEN, and HALF_DOWN
                // keeps 3 and 2.
                if (mode == RoundingMode.HALF_UP || (mode == RoundingMode.HALF_EVEN && div and 1L != 0L)) div += signum
            } else if (cmpRemToHalfDivisor > 0) {
                div += signum
            }
        }
        else -> throw AssertionError()
    }
    return div
}

/** Двоичный НОД для неотрицательных чисел. */
fun gcd(a: Long, b: Long): Long {
    // Negative inputs are rejected up front; the algorithm below works only on nonnegative values.
    require(a >= 0) { "a must be nonnegative: $a" }
    require(b >= 0) { "b must be nonnegative: $b" }
    // gcd(0, b) is b and gcd(a, 0) is a, which also makes gcd(0, 0) equal 0.
    if (a == 0L) return b
    if (b == 0L) return a
    // Trailing zero bits are stripped from both values, and the shared power of two, min(za, zb),
    // is put back by the final shift.
    val za = java.lang.Long.numberOfTrailingZeros(a)
    var za2 = a shr za
    val zb = java.lang.Long.numberOfTrailingZeros(b)
    var zb2 = b shr zb
    while (za2 != zb2) {
        val diff = za2 - zb2
        // Without a branch, minDiff is diff when diff is negative and 0 otherwise, so absDiff is
        // |diff| and zb2 becomes the smaller value.
        val minDiff = (diff shr 63) and diff
        val absDiff = diff - minDiff - minDiff
        zb2 += minDiff
        // Example gcd(12, 18): the odd parts are 3 and 9; diff -6 makes zb2 = 3 and za2 = 6 >> 1 =
        // 3, the loop ends, and 3 << min(2, 1) = 6.
        za2 = absDiff shr java.lang.Long.numberOfTrailingZeros(absDiff)
    }
    return za2 shl minOf(za, zb)
}

/** Умножение с насыщением до Long.MAX_VALUE / Long.MIN_VALUE при переполнении. */
fun saturatedMultiply(a: Long, b: Long): Long {
    // Counting leading zeros of a value and of its complement measures its significant bits for
    // either sign; more than 65 in total guarantees the product fits. For example, 3 and 5 give 62
    // + 0 + 61 + 0 = 123, and the result is 15.
    val leadingZeros = java.lang.Long.numberOfLeadingZeros(a) + java.lang.Long.numberOfLeadingZeros(a.inv()) +
        java.lang.Long.numberOfLeadingZeros(b) + java.lang.Long.numberOfLeadingZeros(b.inv())
    if (leadingZeros > 65) return a * b
    // The saturation bound is MAX_VALUE when the signs agree; when they differ, adding 1 wraps it
    // to MIN_VALUE.
    val limit = Long.MAX_VALUE + ((a xor b) ushr 63)
    // Fewer than 64 leading zeros always overflows. So does a negative a times MIN_VALUE: -1 times
    // MIN_VALUE returns MAX_VALUE here.
    if ((leadingZeros < 64) or ((b == Long.MIN_VALUE) and (a < 0))) return limit
    val result = a * b
    // In the borderline band the product is checked by dividing back; a mismatch means it wrapped,
    // so the bound is returned.
    if (a != 0L && result / a != b) return limit
    return result
}

@Throws(IOException::class)
fun get(session: SSLSession): Handshake {
    // A null suite is an illegal state, while the null-cipher names mean no real cipher was
    // negotiated and are reported as IOException.
    val suite = session.cipherSuite ?: throw IllegalStateException("cipherSuite == null")
    if (suite == "TLS_NULL_WITH_NULL_NULL" || suite == "SSL_NULL_WITH_NULL_NULL") throw IOException("cipherSuite == $suite")
    val cipher = CipherSuite.forJavaName(suite)
    val protocol = session.protocol ?: throw IllegalStateException("tlsVersion == null")
    // Likewise, the protocol "NONE" is rejected as an IOException before it is parsed as a TLS
    // version.
    if ("NONE" == protocol) throw IOException("tlsVersion == NONE")
    val tlsVersion = TlsVersion.forJavaName(protocol)
    // An unverified peer yields an empty certificate list instead of an exception, and a null
    // array is treated the same way.
    val peerCertificates: List<Certificate> = try {
        session.peerCertificates?.let { immutableListOf(*it) } ?: emptyList()
    } catch (e: SSLPeerUnverifiedException) {
        emptyList()
    }
    val localCertificates: List<Certificate> = session.localCertificates?.let { immutableListOf(*it) } ?: emptyList()
    // Both certificate arrays are copied into immutable lists before the Handshake is built.
    return Handshake.get(tlsVersion, cipher, peerCertificates, localCertificates)
}

/**
 * Sums the widths and then, for each position except the last and each smaller width s from 1
 * below values[l], adds the combinations left for the remaining width and areas, less the
 * corrections for levels and mindBonus.
 */
fun getRSSvalue(values: IntArray, levels: Int, mindBonus: Boolean): Int {
    var totalWidth = 0
    for (value in values) totalWidth += value
    val numAreas = values.size
    var rssValue = 0
    var prevFlag = 0
    // Example: values [2, 1] with levels 5 and no bonus give one step with rest = 2 and combins(1,
    // 0) = 1, so the result is 1.
    for (l in 0 until numAreas - 1) {
        val flag = 1 shl l
        // Bit l is set on entering a position and cleared after each inner step; a position of
        // width 1 runs no step and leaves its bit set, which blocks the mindBonus correction for
        // later positions.
        prevFlag = prevFlag or flag
        var s = 1
        while (s < values[l]) {
            val rest = totalWidth - s
            val areasLeft = numAreas - l
            var result = combins(rest - 1, areasLeft - 2)
            if (mindBonus && prevFlag == 0 && rest - (areasLeft - 1) >= areasLeft - 1) {
                result -= combins(rest - areasLeft, areasLeft - 2)
            }
            if (areasLeft - 1 > 1) {
                var subsum = 0
                var k = rest - (areasLeft - 2)
                // The loop removes combinations in which some area would exceed levels, and each
                // one is weighted by the number of positions after l.
                while (k > levels) {
                    subsum += combins(rest - k - 1, areasLeft - 3)
                    k--
                }
                result -= (numAreas - 1 - l) * subsum
            } else if (rest > levels) {
                result--
            }
            rssValue += result
            s++
            prevFlag = prevFlag and flag.inv()
        }
        // For widths of 1 or more, s ends equal to values[l], so totalWidth shrinks to the width
        // left for the positions that follow.
        totalWidth -= s
    }
    return rssValue
}

/**
 * Computes n choose r. The loop multiplies the larger factors down from n and divides by the next
 * small divisor at each step.
 */
fun combins(n: Int, r: Int): Int {
    val minDenominator: Int
    val maxDenominator: Int
    // The larger of r and n - r cancels against the top of n!, so the loop needs only the smaller
    // count of factors.
    if (n - r > r) {
        minDenominator = r
        maxDenominator = n - r
    } else {
        minDenominator = n - r
        maxDenominator = r
    }
    var value = 1
    var divisor = 1
    var i = n
    while (i > maxDenominator) {
        value *= i
        if (divisor <= minDenominator) {
            // The division is always exact: after j steps the value is a product of j consecutive
            // integers divided by j!. For combins(5, 2), 5 / 1 = 5 and then 20 / 2 = 10.
            value /= divisor
            divisor++
        }
        i--
    }
    // Divides out any divisors that remain when there were fewer factors than minDenominator;
    // combins(n, 0) returns 1 without entering either loop.
    while (divisor <= minDenominator) {
        value /= divisor
        divisor++
    }
    return value
}

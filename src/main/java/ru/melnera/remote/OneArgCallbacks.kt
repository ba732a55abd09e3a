/*
 * Groups single-argument callbacks behind one class, picked by classId, with the target given at
 * construction. Some cases only update state and return Unit, while 12, 14 and the fallback return
 * an Android view, and 13 returns the handle from onDispose.
 */
package ru.melnera.remote

import android.content.Context
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.webkit.WebView
import androidx.camera.view.PreviewView
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.launch

/** Single-argument callbacks that share one class; [classId] selects the callback. */
class OneArgCallbacks(val classId: Int, val target: Any?) :
    Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * A non-String argument for 0 or a target of the wrong type throws ClassCastException.
     */
    override fun invoke(argument: Any?): Any? {
        return when (classId) {
            0 -> {
                val ocStore = target as OcStore
                // The String cast runs inside the coroutine, so a wrong argument type fails there
                // rather than in invoke.
                ocStore.scope.launch { RejectQuestionLambda(ocStore, argument as String).invoke() }
                Unit
            }
            9 -> {
                val content = argument as LazyListScope
                // Newest entries first
                val reversedList = (target as SnapshotStateList<*>).reversed()
                content.items(reversedList) { item -> Text(item.toString()) }
                Unit
            }
            10 -> {
                (target as RemoteClient).autoQuality = argument as Boolean
                Unit
            }
            11 -> {
                (target as MutableIntState).intValue = (argument as Number).toInt()
                Unit
            }
            12 -> {
                val view = SurfaceView(argument as Context)
                view.holder.addCallback(target as SurfaceHolder.Callback)
                // Leaves the surface unsecured, so its content may appear in screenshots.
                view.setSecure(false)
                view
            }
            13 -> {
                // The decoder detaches its surface when this effect leaves composition.
                val decoder = target as H264Decoder
                (argument as DisposableEffectScope).onDispose { decoder.detachSurface() }
            }
            14 -> target as WebView
            else -> target as PreviewView
        }
    }
}

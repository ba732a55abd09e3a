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
class OneArgCallbacks(val classId: Int, val store: Any?) :
    Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * A non-String argument for 0 or a store of the wrong type throws ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> {
                val ocStore = store as OcStore
                // The rejection is launched in the store's scope and not awaited, so this returns
                // Unit at once.
                ocStore.scope.launch { RejectQuestionLambda(ocStore, p1 as String).invoke() }
                Unit
            }
            9 -> {
                val content = p1 as LazyListScope
                // Newest entries first
                val reversedList = (store as SnapshotStateList<*>).reversed()
                // reversed() returns a new list, so the items are a copy of the state list's
                // current contents.
                content.items(reversedList) { item -> Text(item.toString()) }
                Unit
            }
            10 -> {
                (store as RemoteClient).autoQuality = p1 as Boolean
                Unit
            }
            11 -> {
                (store as MutableIntState).intValue = (p1 as Number).toInt()
                Unit
            }
            12 -> {
                val view = SurfaceView(p1 as Context)
                view.holder.addCallback(store as SurfaceHolder.Callback)
                // The SurfaceView is built for the given Context. The SurfaceHolder callback must
                // be attached before the surface is created, so it is added here.
                view.setSecure(false)
                view
            }
            13 -> {
                val decoder = store as H264Decoder
                (p1 as DisposableEffectScope).onDispose { decoder.detachSurface() }
            }
            14 -> store as WebView
            else -> store as PreviewView
        }
    }
}

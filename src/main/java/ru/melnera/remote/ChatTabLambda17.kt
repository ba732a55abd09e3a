package ru.melnera.remote

import android.content.Context
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.webkit.WebView
import androidx.camera.view.PreviewView
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.font.FontFamilyResolverImpl
import androidx.compose.ui.text.font.TypefaceRequest
import androidx.compose.ui.unit.Density
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.SemaphoreImpl
import java.io.InputStream
import java.io.OutputStream

/** Single-argument callbacks that share one class; [classId] selects the callback. */
class ChatTabLambda17(val classId: Int, val store: Any?) :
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
                ocStore.scope.launch(block = ocStore.rejectQuestionBlock(p1 as String))
                Unit
            }
            1 -> {
                (p1 as SemanticsConfiguration).role = store as Role
                Unit
            }
            2 -> {
                // Dropping the family leaves a request that differs only in weight, style,
                // synthesis and cache key.
                val request = p1 as TypefaceRequest
                // Same request without the font family
                val request1 = TypefaceRequest(
                    null,
                    request.fontWeight,
                    request.fontStyle,
                    request.fontSynthesis,
                    request.resourceLoaderCacheKey,
                )
                (store as FontFamilyResolverImpl).resolve(request1).value
            }
            3 -> {
                (store as LayoutNode).density = p1 as Density
                Unit
            }
            // Printing a collection that contains itself would recurse forever, so self-references
            // get a marker.
            4 -> if (p1 === (store as AbstractCollection<*>)) "(this Collection)" else p1.toString()
            5 -> {
                val entry = p1 as Map.Entry<*, *>
                val map = store as AbstractMap<*, *>
                val builder = StringBuilder()
                val key = entry.key
                // A key or value that is the map itself gets a marker for the same reason, on each
                // side of '='.
                val builder1 = builder.append(if (key === map) "(this Map)" else key.toString()).append('=')
                val value = entry.value
                builder1.append(if (value !== map) value.toString() else "(this Map)").toString()
            }
            6 -> {
                // IntRange is inclusive but subSequence's end is exclusive, so 2..4 yields
                // subSequence(2, 5), three chars. An empty range like 5..4 gives an empty string.
                val range = p1 as IntRange
                (store as CharSequence).subSequence(range.first, range.last + 1).toString()
            }
            7 -> {
                (store as SemaphoreImpl).release()
                Unit
            }
            8 -> {
                (p1 as InputStream).copyTo(store as OutputStream, 8192)
                Unit
            }
            9 -> {
                val content = p1 as LazyListIntervalContent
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
                (store as ParcelableSnapshotMutableIntState).intValue = (p1 as Number).toInt()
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
                (p1 as DisposableEffectScope).onDispose { decoder.release() }
            }
            14 -> store as WebView
            else -> store as PreviewView
        }
    }
}

/*
 * Runs one of several click actions as a single function object, chosen by the integer kind. The
 * three constructor values are typed Any, and each branch casts them to what its kind needs, so a
 * caller must pass matching objects or the cast throws ClassCastException when the action runs.
 * The actions cover copying and sharing links or codes, building a file attachment, choosing a
 * session or stream quality, stopping a recording, and messaging calls.
 */
package ru.melnera.remote

import android.content.Context
import android.widget.Toast
import androidx.camera.video.Recording
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.runtime.MutableState
import ru.melnera.remote.msg.MsgAdminDialog
import ru.melnera.remote.msg.MsgInvite
import ru.melnera.remote.msg.MsgStore
import ru.melnera.remote.msg.shareCode
import java.net.URI
import java.util.Locale

class ButtonActions(private val store: Any, private val clipboard: Any, private val context: Any, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val manager = clipboard as ClipboardManager; val context = context as Context
                val oc = store as OcStore
                // The link reaches the clipboard and the toast only when forCurrent and
                // shareSession call their callbacks.
                oc.forCurrent { oc.shareSession(it) { link: String ->
                    manager.setText(AnnotatedString(link))
                    Toast.makeText(context, link, Toast.LENGTH_SHORT).show()
                } }
            }
            8 -> {
                val hit = clipboard as FileHit
                // Separators are normalized to '/' before the checks, so C:\a.txt counts as
                // absolute; relative paths are resolved against the directory.
                val relative = hit.path.replace('\\', '/')
                // A path with no separator is used whole as the name.
                val name = relative.substringAfterLast('/')
                val directory = context as String
                // A path is treated as absolute if it starts with '/' or contains ':/'. For
                // example, with directory C:\work\ and path src\a.kt, the result is
                // C:/work/src/a.kt.
                val full = (if (!relative.startsWith("/") && !relative.contains(":/")) directory.trimEnd('\\', '/') + "/" + relative else relative).replace('\\', '/')
                val uri = "file://" + URI(null, null, "/" + full.trimStart('/'), null).toASCIIString()
                // The extension lookup is lowercased, so A.KT and a.kt map the same way. A name
                // with no dot uses the empty key.
                val mime = mimeMap[relative.substringAfterLast('.', "").lowercase(Locale.ROOT)] ?: "text/plain"
                (store as (Attach) -> Unit)(Attach(name, uri, mime))
            }
            9 -> { (store as OcStore).selectSession(clipboard as OcSession); (context as () -> Unit)() }
            // Runs the clipboard callback while the game is running, and otherwise the context
            // callback.
            10 -> if ((store as GameInfo).running) (clipboard as () -> Unit)() else (context as () -> Unit)()
            11 -> { (clipboard as ClipboardManager).setText(AnnotatedString((store as MdBlock.Code).code)); Toast.makeText(context as Context, "Код скопирован", Toast.LENGTH_SHORT).show() }
            12 -> {
                val option = clipboard as QualityOption
                // For example, 90 fps falls into the 60 tier and gets 25, while 144 fps gets 45.
                val fps = option.fps
                // Higher frame rates get a higher bitrate
                val bitrate = if (fps >= 144) 45 else if (fps >= 120) 35 else if (fps >= 60) 25 else 12
                (store as RemoteClient).requestVideo(fps, bitrate, option.h264)
                (context as () -> Unit)()
            }
            13 -> {
                (clipboard as MutableState<Boolean>).value = true
                (context as MutableState<Recording?>).value?.close()
                (store as () -> Unit)()
            }
            14 -> {
                // The code is read from the state once, at click time.
                val code = (clipboard as MutableState<String>).value; val onAdded = context as () -> Unit; val store = store as MsgStore
                store.addContact(code) { onAdded() }
            }
            16 -> {
                val d = clipboard as MsgAdminDialog; val store = store as MsgStore
                store.wipeDialog(d.id)
                (context as MutableState<MsgAdminDialog?>).value = null
            }
            15 -> { val code = store as MsgInvite; (clipboard as ClipboardManager).setText(AnnotatedString(code.code)); shareCode(context as Context, code.code) }
            else -> { val name = (clipboard as MutableState<String>).value; val password = (context as MutableState<String>).value; val store = store as MsgStore
                store.login(name, password)
            }
        }
    }
}

/*
 * Packs a target, an integer selector and an argument into a no-argument callable, so one class
 * can stand for many UI callbacks. Calling it dispatches on classId, casts target and argument to
 * the pair that case expects, and runs one action: checking for or installing an update, sending
 * typed text, copying a log or message, session operations on an OcStore, or passing an id or
 * object to a callback. Ids without a case do nothing. The instance holds no state beyond its
 * three constructor values.
 */
package ru.melnera.remote

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.core.content.FileProvider
import kotlinx.coroutines.channels.Channel
import org.json.JSONObject

/** Parameterless action whose behaviour is selected by [classId]. */
class AppActions(
    val target: Any?,
    val classId: Int,
    val argument: Any?
) : kotlin.Function0<Unit> {
    /**
     * Each branch casts target and argument to the types its classId expects; a mismatched pair
     * throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Unit {
        when (classId) {
            // Starts a cloud update check with argument as the string and false as the flag.
            28 -> {
                (target as Updater).checkCloud(argument as String, false)
                Unit
            }
            27 -> {
                val updater = target as Updater
                val ready = updater.state as? UpdateState.Ready
                // A Ready state's file is preferred, and readyFile is the fallback for any other
                // state.
                val file = ready?.file ?: updater.readyFile
                var installed = false
                if (file != null && file.exists()) {
                    val context = updater.context
                    // Without install permission, the settings screen for unknown sources is
                    // opened instead, and installed stays false, so the toast below also shows.
                    if (!context.packageManager.canRequestPackageInstalls()) {
                        val intent = Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES")
                        intent.data = Uri.parse("package:" + context.packageName)
                        // NEW_TASK lets startActivity work from a context that is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        runCatching { context.startActivity(intent) }
                    } else {
                        // The content URI authority is the package name plus ".updates", and the
                        // read-grant flag lets the installer open the file.
                        val uriForFile = FileProvider.getUriForFile(context, context.packageName + ".updates", file)
                        val intent = Intent("android.intent.action.VIEW")
                        intent.setDataAndType(uriForFile, "application/vnd.android.package-archive")
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // A failing startActivity is caught and leaves installed false rather than
                        // throwing.
                        installed = runCatching { context.startActivity(intent) }.isSuccess
                    }
                }
                // Reached when the file is missing, when permission is lacking, or when the launch
                // failed.
                if (!installed) {
                    Toast.makeText(
                        argument as Context,
                        "\u0420\u0430\u0437\u0440\u0435\u0448\u0438\u0442\u0435 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0443 \u0438\u0437 \u044d\u0442\u043e\u0433\u043e \u0438\u0441\u0442\u043e\u0447\u043d\u0438\u043a\u0430",
                        Toast.LENGTH_LONG
                    ).show()
                }
                Unit
            }
            26 -> {
                val input = argument as MutableState<String>
                // Empty input sends nothing and keeps the field. Otherwise the text goes out as
                // {"t":"text","s":...} and the field is cleared after sending.
                if (input.value.length > 0) {
                    val value = input.value
                    val client = target as RemoteClient
                    client.send(JSONObject().put("t", "text").put("s", value))
                    input.value = ""
                }
                Unit
            }
            25 -> { (target as (String) -> Unit)((argument as OcQuestion).id); Unit }
            24 -> { (target as (String) -> Unit)((argument as MenuEntry).id); Unit }
            23 -> {
                (target as ClipboardManager).setText(AnnotatedString(ZLog.readAll()))
                Toast.makeText(
                    argument as Context,
                    "\u0416\u0443\u0440\u043d\u0430\u043b \u0441\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u043d",
                    Toast.LENGTH_SHORT
                ).show()
                Unit
            }
            22 -> { (target as (Attach) -> Unit)(argument as Attach); Unit }
            21 -> { (target as OcStore).revert((argument as UiMessage).id); Unit }
            // Builds the copied text from text and tool parts only, and skips other kinds. For
            // example, a text part "hi" and a tool part with tool "ls" and title "list" give
            // "hi\n[ls] list\n".
            20 -> {
                val builder = StringBuilder()
                for (part in (argument as UiMessage).parts) {
                    when (part.kind) {
                        "text" -> builder.append(part.text).append('\n')
                        "tool" -> builder.append("[" + part.tool + "] " + part.title).append('\n')
                    }
                }
                (target as ClipboardManager).setText(AnnotatedString(builder.toString()))
                Unit
            }
            // The callback runs only after createSession returns.
            19 -> { (target as OcStore).createSession(); (argument as () -> Unit)(); Unit }
            18 -> { (target as (ModelInfo) -> Unit)(argument as ModelInfo); Unit }
            17 -> { (target as (String?) -> Unit)((argument as AgentInfo).name); Unit }
            0 -> {
                val ocStore = target as OcStore
                // Deletes only when a session is current, but the flag is reset to false in either
                // case.
                ocStore.currentSession?.let { ocStore.deleteSession(it) }
                (argument as MutableState<Boolean>).value = false
                Unit
            }
            // trySend does not suspend and its result is ignored, so a full or closed channel
            // drops the value.
            1 -> { (target as Channel<Any?>).trySend(argument); Unit }
            // The library bodies that share this class (ids 2 to 16 and the rest) are kept
            // in src/release-forms; the app never passes those ids.
            else -> Unit
        }
    }
}

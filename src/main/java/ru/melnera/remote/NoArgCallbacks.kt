/*
 * Bundles several parameterless UI callbacks into one class: a constructor stores classId plus
 * four untyped slots, and invoke casts those slots to the types the chosen case expects. Case 0
 * sends the chat input or a slash command, 3 turns on following and scrolls down, 4 and 5 hand
 * collected form values to a callback, 6 reboots, and every other id pushes the phone clipboard. A
 * slot of the wrong type fails only when invoke runs.
 */
package ru.melnera.remote

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.melnera.remote.msg.AnswerCallback

/** No-argument callbacks that share one class; [classId] selects the callback. */
class NoArgCallbacks private constructor(
    private val classId: Int,
    private val target: Any?,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
) : Lambda<Unit>(0), Function0<Unit> {
    /**
     * Maps to callback 3: scope goes to second and the list state to third.
     */
    constructor(followState: MutableState<*>, store: OcStore, scope: CoroutineScope, listState: LazyListState) : this(3, store, followState, scope, listState)
    /**
     * Unlike the private constructor, this one takes classId last.
     */
    constructor(target: Any?, first: Any?, second: Any?, third: Any?, classId: Int) : this(classId, target, first, second, third)
    /**
     * Maps to callback 5: the list that fixes the row count goes to third.
     */
    constructor(store: AnswerCallback, list: List<*>, selections: MutableState<*>, custom: MutableState<*>) : this(5, store, selections, custom, list)

    override fun invoke() {
        when (classId) {
            0 -> (first as MutableState<String>).let { inputVal ->
                val text = inputVal.value.trim()
                val pendingAtts = (second as MutableState<List<Attach>>)
                // Nothing happens when the trimmed text and the attachment list are both empty;
                // otherwise the flag in third is set before sending.
                if (text.isEmpty() && pendingAtts.value.isEmpty()) Unit else {
                    (third as MutableState<Boolean>).value = true
                    // The command name is the text between the slash and the first space, so
                    // "/compact now" looks up compact; a slash line with no matching command is
                    // sent as a plain prompt, slash included.
                    val cmdMatch: CommandInfo? =
                        if (text.startsWith("/")) (target as OcStore).commands.find { text.removePrefix("/").substringBefore(' ').trim() == it.name } else null
                    if (cmdMatch != null) {
                        // Removing "/name" and trimming turns the example above into the argument
                        // "now"; pending attachments are cleared here without being sent.
                        val cmdArgs = text.removePrefix("/${cmdMatch.name}").trim()
                        inputVal.value = ""
                        pendingAtts.value = emptyList()
                        (target as OcStore).runCommand(cmdMatch.name, cmdArgs)
                    } else {
                        // The list is read before the state is reset so the prompt still carries
                        // the attachments.
                        val apiAtts = pendingAtts.value
                        inputVal.value = ""
                        pendingAtts.value = emptyList()
                        (target as OcStore).sendPrompt(text, apiAtts)
                    }
                }
            }
            3 -> {
                (first as MutableState<Boolean>).value = true
                val ocStore = target as OcStore
                val msgCount = ocStore.messages.size
                // With no messages there is nothing to scroll to, and msgCount is read once so the
                // target is the count at invoke time.
                if (msgCount != 0) {
                    (second as CoroutineScope).launch { chatTabToBottom(false, third as LazyListState, msgCount) }
                }
            }
            4 -> (target as Function3<String, String, String, Any?>).invoke((first as MutableState<String>).value, (second as MutableState<String>).value, (third as MutableState<String>).value)
            5 -> (target as Function1<List<List<String>>, Any?>).invoke(
                (third as List<*>).indices
                    .map { idx ->
                        val parts = (first as MutableState<List<List<String>>>).value[idx].toMutableList()
                        // Each row is a copy of the selections at idx plus the trimmed custom text
                        // when it is not blank, so ["A"] with " x " gives ["A", "x"]; both states
                        // need at least as many entries as the list in third.
                        if ((second as MutableState<List<String>>).value[idx].isNotBlank())
                            parts.add(second.value[idx].trim())
                        parts
                    })
            6 -> {
                (first as MutableState<Boolean>).value = false
                (target as CoroutineScope).launch { smartHomeReboot(second as AgentApi, third as Context) }
            }
            else -> {
                // Ids 1, 2 and any other unlisted id reach here; a null or blank clipboard only
                // shows a short toast.
                val txt = (target as ClipboardManager).getText()?.text
                val context = first as Context
                if (txt.isNullOrBlank())
                    Toast.makeText(context, "Буфер телефона пуст", Toast.LENGTH_SHORT).show()
                else
                    (second as CoroutineScope).launch { clipboardPushAction(context, txt, third as AgentApi) }
            }
        }
    }
}

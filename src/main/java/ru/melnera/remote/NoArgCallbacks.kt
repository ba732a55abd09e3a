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
    private val store: Any?,
    private val inputState: Any?,
    private val attachmentsState: Any?,
    private val stickState: Any?,
) : Lambda<Unit>(0), Function0<Unit> {
    /**
     * Maps to callback 3: scope goes to attachmentsState and the list state to stickState.
     */
    constructor(followState: MutableState<*>, store: OcStore, scope: CoroutineScope, listState: LazyListState) : this(3, store, followState, scope, listState)
    /**
     * classId comes last here but goes first in the field order.
     */
    constructor(store: Any?, inputState: Any?, attachmentsState: Any?, stickState: Any?, classId: Int) : this(classId, store, inputState, attachmentsState, stickState)
    /**
     * Maps to callback 5: the list that fixes the row count goes to stickState.
     */
    constructor(store: AnswerCallback, list: List<*>, selections: MutableState<*>, custom: MutableState<*>) : this(5, store, selections, custom, list)

    override fun invoke() {
        when (classId) {
            0 -> (inputState as MutableState<String>).let { inputVal ->
                val text = inputVal.value.trim()
                val pendingAtts = (attachmentsState as MutableState<List<Attach>>)
                // Blank text with no attachments sends nothing and leaves the input unchanged.
                if (text.isEmpty() && pendingAtts.value.isEmpty()) Unit else {
                    (stickState as MutableState<Boolean>).value = true
                    // Only the first word after '/' is matched, so "/name args" matches command
                    // "name" with args "args". "/nameargs" matches nothing.
                    val cmdMatch: CommandInfo? =
                        if (text.startsWith("/")) (store as OcStore).commands.find { text.removePrefix("/").substringBefore(' ').trim() == it.name } else null
                    if (cmdMatch != null) {
                        val cmdArgs = text.removePrefix("/${cmdMatch.name}").trim()
                        inputVal.value = ""
                        // A command clears pending attachments without sending them.
                        pendingAtts.value = emptyList()
                        (store as OcStore).runCommand(cmdMatch.name, cmdArgs)
                    } else {
                        // The attachment list is captured before the state is cleared, so it still
                        // holds the pending files.
                        val apiAtts = pendingAtts.value
                        inputVal.value = ""
                        pendingAtts.value = emptyList()
                        (store as OcStore).sendPrompt(text, apiAtts)
                    }
                }
            }
            3 -> {
                (inputState as MutableState<Boolean>).value = true
                val ocStore = store as OcStore
                val msgCount = ocStore.messages.size
                // With zero messages there is no item to scroll to, so only the stick flag is set.
                if (msgCount != 0) {
                    (attachmentsState as CoroutineScope).launch { chatTabToBottom(false, stickState as LazyListState, msgCount) }
                }
            }
            4 -> (store as Function3<String, String, String, Any?>).invoke((inputState as MutableState<String>).value, (attachmentsState as MutableState<String>).value, (stickState as MutableState<String>).value)
            5 -> (store as Function1<List<List<String>>, Any?>).invoke(
                (stickState as List<*>).indices
                    .map { idx ->
                        val parts = (inputState as MutableState<List<List<String>>>).value[idx].toMutableList()
                        // Each row gets its existing parts plus the trimmed extra text, if any.
                        // Parts ["a","b"] with " c " become ["a","b","c"]. Both states must have
                        // at least as many entries as the list.
                        if ((attachmentsState as MutableState<List<String>>).value[idx].isNotBlank())
                            parts.add(attachmentsState.value[idx].trim())
                        parts
                    })
            6 -> {
                (inputState as MutableState<Boolean>).value = false
                (store as CoroutineScope).launch { smartHomeReboot(attachmentsState as AgentApi, stickState as Context) }
            }
            else -> {
                val txt = (store as ClipboardManager).getText()?.text
                val context = inputState as Context
                // A null or blank clipboard shows a toast and sends nothing.
                if (txt.isNullOrBlank())
                    Toast.makeText(context, "Буфер телефона пуст", Toast.LENGTH_SHORT).show()
                else
                    (attachmentsState as CoroutineScope).launch { clipboardPushAction(context, txt, stickState as AgentApi) }
            }
        }
    }
}

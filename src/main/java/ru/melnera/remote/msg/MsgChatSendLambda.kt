/*
 * Handles the round button tap: a non-blank draft is sent as text in store.scope, and otherwise
 * onRecord is called.
 */
package ru.melnera.remote.msg

import kotlinx.coroutines.launch

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

/** Лямбда [MsgChatInputBar]: отправка текста или запись, если черновик пуст. */
internal class MsgChatSendLambda(
    private val store: MsgStore,
    private val dialogId: Long,
    private val onRecord: () -> Unit,
    private val draftDelegate: MutableState<String>,
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        if (draftDelegate.value.isNotBlank()) {
            // The text is copied before the draft is cleared, so the launched coroutine sends the
            // typed value even though the field empties at once.
            val t = draftDelegate.value
            draftDelegate.value = ""
            store.scope.launch { store.sendText(dialogId, t) }
        } else onRecord()
    }
}

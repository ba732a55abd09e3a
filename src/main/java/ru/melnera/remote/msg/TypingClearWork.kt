package ru.melnera.remote.msg

import kotlinx.coroutines.delay

/**
 * Через 3,5 с сбрасывает `typingIn` в null, если он всё ещё указывает
 * на этот диалог.
 */
internal class TypingClearWork(
    private val store: MsgStore,
    private val dialogId: Long,
) {
    suspend fun run() {
        delay(3500L)
        // This check keeps a dialog that became typingIn during the delay from being cleared.
        if (store.typingIn == dialogId) store.typingIn = null
    }
}

/*
 * Scrolls the chat to its last message, but only while the stuck-to-bottom flag is set.
 */
package ru.melnera.remote

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun scrollToBottomIfStuck(stickDelegate: MutableState<Boolean>, store: OcStore, scope: CoroutineScope, listState: LazyListState) {
    // An empty message list launches nothing.
    if (stickDelegate.value) { val n = store.messages.size; if (n != 0) scope.launch { chatTabToBottom(true, listState, n) } }
}

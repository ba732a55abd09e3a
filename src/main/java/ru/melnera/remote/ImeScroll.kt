package ru.melnera.remote

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** При открытии клавиатуры включает «прилип к низу» и после паузы в 120 мс переводит чат вниз. */
internal suspend fun imeScroll(imeVisible: Boolean, stickDelegate: MutableState<Boolean>, store: OcStore, scope: CoroutineScope, listState: LazyListState) {
    if (!imeVisible) return
    // The flag is set before the pause, so it is already true when the scroll starts.
    stickDelegate.value = true
    delay(120)
    // The count is read after the 120 ms pause, so messages added meanwhile are counted.
    val n = store.messages.size
    if (n != 0) scope.launch { chatTabToBottom(true, listState, n) }
}

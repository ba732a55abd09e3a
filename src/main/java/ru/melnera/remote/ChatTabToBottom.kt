/*
 * Brings the last item into view, either at once or animated; the huge offset aims at its end.
 */
package ru.melnera.remote

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun chatTabToBottom(instant: Boolean, listState: LazyListState, itemCount: Int) {
    if (instant) listState.scrollToItem(itemCount - 1, Int.MAX_VALUE)
    else listState.animateScrollToItem(itemCount - 1, Int.MAX_VALUE)
}

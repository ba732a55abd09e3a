/*
 * Animates a lazy list to its last item and leaves an empty list alone.
 */
package ru.melnera.remote.msg

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToLastItem(
    count: Int,
    listState: LazyListState,
) {
    if (count > 0) listState.animateScrollToItem(count - 1)
}

package ru.melnera.remote

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

/** Следит за позицией и прокруткой списка и обновляет «прилип к низу». */
internal suspend fun chatStickWatcher(listState: LazyListState, stickDelegate: MutableState<Boolean>) {
    // At the bottom means the list cannot scroll forward; the collector sees each new pair.
    snapshotFlow { Pair(!listState.canScrollForward, listState.isScrollInProgress) }
        .collect(ChatTabStickCollector(0, stickDelegate))
}

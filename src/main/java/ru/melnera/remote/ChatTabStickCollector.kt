package ru.melnera.remote

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/** Получает пары (внизу ли список, идёт ли прокрутка) и обновляет «прилип к низу». */
internal class ChatTabStickCollector(private val kind: Int, private val stickDelegate: Any?) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Kind 0 expects a Pair of two Booleans.
        if (kind == 0) {
            val p = value as Pair<Boolean, Boolean>
            val (atBottom, scrollActive) = p
            // At the bottom the flag is left as is; away from it, it becomes true only while no
            // scroll is in progress.
            if (!atBottom) (stickDelegate as MutableState<Boolean>).value = !scrollActive
        }
    }
}

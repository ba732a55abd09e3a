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
            // At the bottom the flag turns true; away from it, a scroll in progress turns it false,
            // and content that grows below leaves it as is.
            if (atBottom) (stickDelegate as MutableState<Boolean>).value = true
            else if (scrollActive) (stickDelegate as MutableState<Boolean>).value = false
        }
    }
}

/*
 * Builds the pointer handler behind a hold-to-press key. Each gesture sets the shared pressed flag
 * and sends key-down, waits until every pointer lifts, then clears the flag and sends key-up; when
 * disabled the handler does nothing.
 */
package ru.melnera.remote

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope

// Keeps the key held on the remote side while any pointer stays down, and releases it afterwards.
fun holdKeyButtonPointerBlock(
    enabled: Boolean,
    remote: RemoteClient,
    virtualKey: Int,
    pressed: MutableState<Boolean>,
): suspend PointerInputScope.() -> Unit = {
    if (enabled) {
        awaitEachGesture {
            // With requireUnconsumed false, a down event that another handler already consumed
            // still starts the hold.
            awaitFirstDown(requireUnconsumed = false)
            pressed.value = true
            remote.key(virtualKey, true)
            try {
                var last = awaitPointerEvent(PointerEventPass.Main)
                // Lifting one of two fingers keeps the key down, because the loop ends only when
                // no change in the latest event is pressed.
                while (last.changes.any { it.pressed }) {
                    last = awaitPointerEvent(PointerEventPass.Main)
                }
            } finally {
                // Because this is a finally block, the flag clears and key-up is sent even if the
                // gesture is cancelled mid-hold, such as when the pointerInput keys change.
                pressed.value = false
                remote.key(virtualKey, false)
            }
        }
    }
}

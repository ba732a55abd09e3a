/*
 * Flips the shared route between a chat and its recording screen, using a fixed captured route.
 */
package ru.melnera.remote.msg

import androidx.compose.runtime.MutableState

/** [classId] 0 switches from a chat to its recording screen, any other value goes back from recording to the chat. */
internal class MsgRecordNavigation(private val current: MsgRoute, private val route: MutableState<MsgRoute>, private val classId: Int) : Function0<Unit> {
    override fun invoke(): Unit {
        when (classId) {
            0 -> {
                // current must be a Chat, or the cast throws ClassCastException.
                route.value = MsgRoute.Record((current as MsgRoute.Chat).id)
            }
            else -> {
                // current must be a Record, and its dialogId becomes the Chat id.
                route.value = MsgRoute.Chat((current as MsgRoute.Record).dialogId)
            }
        }
    }
}

/*
 * Small function objects over Compose state. They set the sessions flag to a fixed value, flip a
 * flag, null out a value, read a list, or append an empty key/value pair.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState

internal class ChatTabShowSessionsAction(private val showSessions: MutableState<Boolean>, private val show: Boolean) :
    () -> Unit {
    override fun invoke() {
        showSessions.value = show
    }
}

internal class ChatTabToggleAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        state.value = !state.value
    }
}

internal class ChatTabClearAction<T>(private val state: MutableState<T?>) : () -> Unit {
    override fun invoke() {
        state.value = null
    }
}

internal class ChatTabListAction<T>(private val state: MutableState<List<T>>) : () -> List<T> {
    override fun invoke(): List<T> = state.value
}

internal class ChatTabAddPairAction(private val state: MutableState<List<Pair<String, String>>>) : () -> Unit {
    override fun invoke() {
        // Assigning a new list, not changing the old one, gives the state a new value so readers
        // see the extra pair.
        state.value = state.value + Pair("", "")
    }
}

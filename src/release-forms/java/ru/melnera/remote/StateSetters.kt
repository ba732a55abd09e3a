package ru.melnera.remote

import android.content.res.Configuration
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.text.selection.Selection
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl

/**
 * Library bodies (a selection setter, a configuration copy and a lazy list's items call) kept
 * apart from StateSetters; not built.
 */
class StateSetters(private val state: MutableState<Any?>, private val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(arg0: Any?) {
        when (kind) {
            2 -> state.value = arg0 as Selection
            // Stores a copy, so later changes to the passed instance do not reach the state.
            3 -> state.value = Configuration(arg0 as Configuration)
            // Sets no state: it adds one unkeyed item for each element of the list held in state.
            7 -> { val lazyList = arg0 as LazyListIntervalContent; val size = (state.value as List<*>).size; val itemBlock = quickEditSheetItem(0, state); val bridgeLambda = ComposableLambdaImpl(-1903770890, itemBlock, true); lazyList.items(size, null, { null }, bridgeLambda) }
        }
    }
}

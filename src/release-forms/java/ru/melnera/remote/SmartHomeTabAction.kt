/*
 * Wraps one tab action as a plain () -> Unit callback: each call picks a suspending operation by
 * classId and starts it with scope.launch, returning before that operation finishes.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SmartHomeTabAction(
    private val scope: CoroutineScope,
    private val status: MutableState<Any?>,
    private val error: MutableState<Any?>,
    private val loading: MutableState<Boolean>,
    private val api: AgentApi,
    private val classId: Int,
) : () -> Unit {
    // The three states are shared by all actions; what each one holds depends on classId.
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // Any classId outside 0..8, including negative values, falls through to
        // smartHomeRefreshAgain.
        when (classId) {
            // Each invocation launches a new coroutine, so repeated calls can overlap while
            // working on the same states.
            0 -> scope.launch { smartHomeRefreshFromTab(status, error, loading, api) }
            1 -> {
                // The parent is read when the action is invoked, not when the coroutine runs, so
                // later changes to status don't change which parent is passed; a null listing
                // gives a null parent.
                val current = status.value as RemoteListing?
                val parent = current?.parent
                scope.launch { filesSectionOpenParent(error, loading, status, parent, api) }
            }
            2 -> scope.launch { filesSectionReload(status, error, loading, api) }
            3 -> scope.launch { filesSectionSync(status, error, loading, api) }
            4 -> scope.launch { filesSectionDelete(status, error, loading, api) }
            5 -> scope.launch { gamesSheetRefresh(status, error, loading, api) }
            6 -> scope.launch { smartHomeVolumeDown(status, error, loading, api) }
            7 -> scope.launch {
                smartHomeVolumeUp(status as MutableState<Boolean>, api, error, loading as MutableState<Any?>)
            }
            8 -> scope.launch {
                smartHomeLoadVolume(status as MutableState<Boolean>, api, error, loading as MutableState<Any?>)
            }
            else -> scope.launch { smartHomeRefreshAgain(status, error, loading, api) }
        }
    }
}

/*
 * Packs everything stopGame needs into a plain no-argument callback. When busyId is null, invoking
 * it starts stopGame in the given scope with the change callback and the result, games, error and
 * loading states. Unlike LaunchGameAction, it passes no stage state and no close callback.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StopGameAction(
                                private val info: GameInfo,
                                private val scope: CoroutineScope,
                                private val busyId: MutableState<String?>,
                                private val api: AgentApi,
                                private val onChanged: () -> Unit,
                                private val result: MutableState<GameLaunchResult?>,
                                private val games: MutableState<List<GameInfo>?>,
                                private val error: MutableState<String?>,
                                private val loading: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        // Ignore taps while another game action is in progress.
        if (busyId.value == null) {
            // The coroutine runs after invoke has returned, and nothing in this class sets busyId.
            scope.launch {
                stopGame(game = info, api = api, onChanged = onChanged, busyId = busyId, result = result, games = games, error = error, loading = loading)
            }
        }
    }
}

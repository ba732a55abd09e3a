/*
 * Packs everything launchGame needs into a plain no-argument callback. Invoking it reads the
 * shared busyId state. Only when busyId is null does it start launchGame in the given scope,
 * handing over the change and close callbacks and the result, stage, games, error and loading
 * states.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LaunchGameAction(
                                private val game: GameInfo,
                                private val scope: CoroutineScope,
                                private val busyId: MutableState<String?>,
                                private val api: AgentApi,
                                private val onChanged: () -> Unit,
                                private val onClose: () -> Unit,
                                private val result: MutableState<GameLaunchResult?>,
                                private val stage: MutableState<Int>,
                                private val games: MutableState<List<GameInfo>?>,
                                private val error: MutableState<String?>,
                                private val loading: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        // Ignore taps while another game action is in progress.
        if (busyId.value == null) {
            // invoke returns at once while launchGame runs later in the coroutine, and this class
            // never writes busyId itself.
            scope.launch {
                launchGame(game = game, api = api, onChanged = onChanged, onClose = onClose, busyId = busyId, result = result, stage = stage, games = games, error = error, loading = loading)
            }
        }
    }
}

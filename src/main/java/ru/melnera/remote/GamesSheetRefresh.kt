/*
 * A suspend function value built over the same games, error and loading states and api as
 * GamesSheetLoad, for refreshing the games list.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class GamesSheetRefresh(
                                private val loading: MutableState<Boolean>,
    private val api: AgentApi,
    private val games: MutableState<List<GameInfo>?>,
    private val error: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Unlike GamesSheetLoad, this sets the loading flag to true before gamesSheetLoad starts.
        loading.value = true
        gamesSheetLoad(games = games, error = error, loading = loading, api = api)
    }
}

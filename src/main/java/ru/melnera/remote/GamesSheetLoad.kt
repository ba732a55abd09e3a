/*
 * Wraps the shared games, error and loading states and the api into a suspend function value that
 * runs gamesSheetLoad when it is invoked with a coroutine scope.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class GamesSheetLoad(
                                private val games: MutableState<List<GameInfo>?>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val api: AgentApi,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        gamesSheetLoad(games = games, error = error, loading = loading, api = api)
    }
}

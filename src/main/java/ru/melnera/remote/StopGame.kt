/*
 * Asks the agent to stop a game, marking it busy during the call, then stores the result, notifies
 * the caller and reloads the list.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState

/** Остановка игры: показываем результат, перезагружаем список. */
suspend fun stopGame(
  game: GameInfo,
  api: AgentApi,
  onChanged: () -> Unit,
  busyId: MutableState<String?>,
  result: MutableState<GameLaunchResult?>,
  games: MutableState<List<GameInfo>?>,
  error: MutableState<String?>,
  loading: MutableState<Boolean>,
) {
  busyId.value = game.id
  result.value = null
  val r = api.stopGame(game.id)
  busyId.value = null
  result.value = r
  ZLog.info("games", "Остановка ${game.title}")
  onChanged()
  // Runs even when stopping failed.
  gamesSheetLoad(games, error, loading, api)
}

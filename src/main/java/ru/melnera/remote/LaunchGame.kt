package ru.melnera.remote

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Запустить игру: пока ждём ответ, показываем анимацию; при ошибке обновить список, при успехе закрыть шторку. */
suspend fun CoroutineScope.launchGame(
  game: GameInfo,
  api: AgentApi,
  onChanged: () -> Unit,
  onClose: () -> Unit,
  busyId: MutableState<String?>,
  result: MutableState<GameLaunchResult?>,
  stage: MutableState<Int>,
  games: MutableState<List<GameInfo>?>,
  error: MutableState<String?>,
  loading: MutableState<Boolean>,
) {
  // Marking the game busy and clearing the old result before the request means a stale outcome
  // never shows during the wait.
  busyId.value = game.id
  result.value = null
  stage.value = 0
  ZLog.info("games", "Запуск игры ${game.title}")
  // Анимация: переключаем фразы, пока не придёт результат.
  val ticker =
    launch {
      while (true) {
        delay(3500)
        // Advances one phrase every 3.5 s and stops at the last index, so a slow reply keeps the
        // final phrase showing.
        if (stage.value < launchStages.lastIndex) stage.value = stage.value + 1
      }
    }
  val r = api.launchGame(game.id)
  // The ticker loops forever, so it must be cancelled once the reply arrives.
  ticker.cancel()
  busyId.value = null
  result.value = r
  if (!r.ok) {
    ZLog.warn("games", "Не удалось запустить ${game.title}: ${r.error}")
    // подтянуть свежий список игр
    gamesSheetLoad(games, error, loading, api)
  } else {
    ZLog.info("games", "Игра ${game.title} запущена на приставке")
    onChanged()
    delay(2600) // показать результат и закрыть шторку.
    onClose()
  }
}

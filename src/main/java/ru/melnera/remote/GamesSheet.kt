/*
 * Shows a modal bottom sheet that lists games from the agent API and lets a tap start a game that
 * is not running or stop one that is. GamesSheet owns plain state holders for the list, the
 * loading flag, the load error, the busy game id, the stage index and the last start or stop
 * reply. It hands these holders to the loader and action objects, which fill them in, and
 * recomposition then redraws the sheet. GameRow draws each tile from those values and picks stop
 * or start by the game's running flag. GameResultBlock shows the last reply with the server's
 * steps, and gamesSheetLoad fetches the list and clears the loading flag whether the fetch
 * succeeds or fails.
 */
package ru.melnera.remote

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.rounded.SportsEsports
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Список игр для стриминга. Пока идёт запуск, на плитке показываются стадии запуска.
 * Нажатие на запущенную игру гасит трансляцию на стороне сервера.
 */

/** Стадии запуска, которые показываются под заголовком запускаемой плитки. */
val launchStages = listOf("Проверяю компьютер", "Запускаю игру", "Открываю трансляцию")

/**
 * ModalBottomSheet and its state holder are experimental Material3 API, so the opt-in is required
 * to compile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GamesSheet(api: AgentApi, onClose: () -> Unit, onLaunched: () -> Unit) {
    // skipPartiallyExpanded opens the sheet at full height, with no half-height resting stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // This scope belongs to the composition, so coroutines that clicks launch through it are
    // cancelled when the sheet leaves composition.
    val scope = rememberCoroutineScope()
    // null until the first list arrives.
    val gamesState = remember { mutableStateOf<List<GameInfo>?>(null) }
    // Starting at true shows the spinner until the first load clears the flag.
    val loadingState = remember { mutableStateOf(true) }
    // This is read only in the empty-list branch, so an error from a failed refresh stays hidden
    // while older items are still listed.
    val errorState = remember { mutableStateOf<String?>(null) }
    // This holds the id of the game being started or stopped, or null when idle. It disables
    // every tile.
    val busyState = remember { mutableStateOf<String?>(null) }
    // This indexes launchStages, and GameRow clamps it, so any out-of-range value shows the first
    // or last stage.
    val stageState = remember { mutableStateOf(0) }
    // When this is null, no result block is drawn above the tiles.
    val resultState = remember { mutableStateOf<GameLaunchResult?>(null) }
    // The delegated reads subscribe this composable to each holder, while the raw MutableState
    // objects go to the helpers that write them.
    val games by gamesState
    val loading by loadingState
    val error by errorState
    val launching by busyState
    val stage by stageState
    val result by resultState
    // Whether the result shown is a stop's, so that it does not read as a started stream.
    var stopped by remember { mutableStateOf(false) }

    // With the key Unit, the first load runs once when the sheet enters composition and does not
    // run again on recomposition; it receives the effect's own coroutine scope.
    LaunchedEffect(Unit) { GamesSheetLoad(gamesState, errorState, loadingState, api)(this) }

    ModalBottomSheet(onDismissRequest = onClose, sheetState = sheetState, containerColor = ZColor.Surface) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 6.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Игры", style = MaterialTheme.typography.titleMedium, color = ZColor.Text)
                    Text(
                        "Готовый стрим из меню сервера: поднимется, появится в списке устройств",
                        style = MaterialTheme.typography.bodySmall, color = ZColor.TextSoft,
                    )
                }
                // Reloads the list, with the spinner in its place until the reply.
                Box(
                    Modifier.size(38.dp).clip(RoundedCornerShape(12.dp)).background(ZColor.SurfaceHigh)
                        .clickable { scope.launch { GamesSheetRefresh(loadingState, api, gamesState, errorState)(this) } },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Filled.Refresh, contentDescription = "Обновить", modifier = Modifier.size(18.dp), tint = ZColor.TextSoft)
                }
            }
            Spacer(Modifier.height(12.dp))
            // Branch order matters: during a refresh, loading is true again, so the spinner
            // replaces the whole list until the reply clears the flag.
            when {
                loading -> Box(Modifier.fillMaxWidth().padding(30.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = ZColor.Accent, modifier = Modifier.size(26.dp))
                }
                // This covers both a list that has not arrived yet (null) and an empty reply; an
                // error message is shown in preference to the plain "no games" text.
                games.isNullOrEmpty() -> Text(
                    error?.let { "Список игр недоступен: $it" } ?: "Игр не добавлено",
                    style = MaterialTheme.typography.bodySmall, color = ZColor.Muted,
                )
                else -> Column(
                    Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(bottom = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The reply sits above the tiles inside the scrolling column, so it appears
                    // only while the list has items.
                    result?.let { GameResultBlock(it, stopped) }
                    // games is a delegated property and cannot be smart-cast after the
                    // isNullOrEmpty check, so orEmpty only satisfies the type here.
                    games.orEmpty().forEach { info ->
                        GameRow(
                            info = info,
                            launching = launching == info.id,
                            stage = stage,
                            enabled = launching == null,
                            // A launch closes the sheet once its result has been shown; a refusal
                            // keeps it open with the server's steps.
                            onStart = { stopped = false; LaunchGameAction(info, scope, busyState, api, onLaunched, onClose, resultState, stageState, gamesState, errorState, loadingState)() },
                            // нажатие на запущенную игру гасит трансляцию на стороне сервера
                            onStop = { stopped = true; StopGameAction(info, scope, busyState, api, onLaunched, resultState, gamesState, errorState, loadingState)() },
                        )
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * The heading comes from two flags; for example, stopped = true with ok = false gives "Не удалось
 * остановить" in Danger red.
 */
@Composable
private fun GameResultBlock(result: GameLaunchResult, stopped: Boolean) {
    val color = if (result.ok) ZColor.Success else ZColor.Danger
    // The background and the border use the same status colour at alpha 0.1 and 0.35, so the box
    // reads as a tinted card.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(color.copy(alpha = 0.1f))
            .border(1.dp, color.copy(alpha = 0.35f), RoundedCornerShape(14.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            when {
                stopped -> if (result.ok) "Игра остановлена" else "Не удалось остановить"
                else -> if (result.ok) "Трансляция запущена" else "Не удалось запустить"
            },
            style = MaterialTheme.typography.labelLarge, color = color, fontWeight = FontWeight.SemiBold,
        )
        // Error text is drawn only when the reply carries one; the steps below are listed whether
        // the reply is ok or not.
        result.error?.let {
            Text(it, style = MaterialTheme.typography.labelSmall, color = ZColor.TextSoft)
        }
        // With an empty steps list, only the heading and any error are shown.
        result.steps.forEach { step ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(5.dp).background(ZColor.Muted, CircleShape))
                Spacer(Modifier.width(8.dp))
                Text(step, style = MaterialTheme.typography.labelSmall, color = ZColor.TextSoft)
            }
        }
    }
}

/**
 * Draws one tile in one of three states, launching, running or idle, chosen from the launching
 * flag and info.running.
 */
@Composable
private fun GameRow(
    info: GameInfo,
    launching: Boolean,
    stage: Int,
    enabled: Boolean,
    onStart: () -> Unit,
    onStop: () -> Unit,
) {
    // One shape is shared by clip and border so that the outline follows the clipped corners.
    val shape = RoundedCornerShape(16.dp)
    val running = info.running
    // The tile is not clickable while any game is busy, because enabled is false then; the busy
    // tile is also excluded by its own launching flag. The click handler is remembered with info,
    // onStart and onStop as keys, so it never calls outdated callbacks.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(ZColor.SurfaceAlt)
            .border(1.dp, if (running) ZColor.Accent.copy(alpha = 0.45f) else ZColor.LineSoft, shape)
            // пока идёт запуск, плитки не нажимаются
            .clickable(
                enabled = enabled && !launching,
                onClick = remember(info, onStart, onStop) {
                    { if (info.running) onStop() else onStart() }
                },
            )
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(44.dp).background(ZColor.AccentSoft, RoundedCornerShape(13.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Rounded.SportsEsports, null, Modifier.size(23.dp), tint = ZColor.Accent)
        }
        // weight(1f) gives the text column all the remaining width, which pushes the round action
        // button to the end of the row.
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(info.title, style = MaterialTheme.typography.titleSmall, color = ZColor.Text, fontWeight = FontWeight.SemiBold)
            // For example, stage = 5 is clamped to lastIndex 2, and stage = -1 is clamped to 0, so
            // the index never goes out of bounds.
            val status = when {
                // Stages advance every 3.5 s and stay on the last one, "Открываю трансляцию". A
                // running game being stopped keeps its running line.
                launching && !running -> launchStages[stage.coerceIn(0, launchStages.lastIndex)]
                running -> "запущено · нажмите, чтобы остановить"
                else -> info.subtitle
            }
            // Launching takes colour priority, so a running game that is being stopped is drawn in
            // Accent rather than Success; maxLines = 1 cuts off a long subtitle.
            Text(status, style = MaterialTheme.typography.labelSmall,
                color = if (launching) ZColor.Accent else if (running) ZColor.Success else ZColor.Muted, maxLines = 1)
        }
        // A running game gets a faint red circle to match the stop icon, and other games get the
        // neutral surface.
        Box(
            Modifier
                .size(38.dp)
                .clip(CircleShape)
                .background(if (running) ZColor.Danger.copy(alpha = 0.18f) else ZColor.SurfaceHigh),
            contentAlignment = Alignment.Center,
        ) {
            // Launching is checked first, so a game being stopped shows the spinner rather than
            // its stop icon.
            when {
                launching -> CircularProgressIndicator(Modifier.size(18.dp), color = ZColor.Accent, strokeWidth = 2.dp)
                running -> Icon(Icons.Rounded.Stop, "Остановить", Modifier.size(19.dp), tint = ZColor.Danger)
                else -> Icon(Icons.Rounded.PlayArrow, "Запустить", Modifier.size(21.dp), tint = ZColor.Accent)
            }
        }
    }
}

/**
 * Loads the games list into [games]; reused to refresh after a start or a stop. A failure keeps
 * the list shown and says why in [error].
 */
suspend fun gamesSheetLoad(
    games: MutableState<List<GameInfo>?>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    api: AgentApi,
) {
    // runCatching catches anything api.games() throws; if the throwable has no message, error
    // becomes null and the sheet falls back to "Игр не добавлено" when the list is empty.
    runCatching { api.games() }
        .onSuccess { games.value = it; error.value = null }
        .onFailure { error.value = it.message; ZLog.warn("games", "Список игр недоступен", it) }
    // This runs after both success and failure, so the spinner never stays up after the reply.
    loading.value = false
}

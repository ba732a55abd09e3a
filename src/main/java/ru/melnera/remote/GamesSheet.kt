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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Список игр для стриминга. Пока идёт запуск, на плитке показываются стадии запуска.
 * Нажатие на запущенную игру гасит трансляцию на стороне сервера.
 */

/** Стадии запуска, которые показываются под заголовком запускаемой плитки. */
val launchStages = listOf("Проверяю компьютер", "Запускаю игру", "Открываю трансляцию")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GamesSheet(api: AgentApi, onClose: () -> Unit, onLaunched: () -> Unit) {
    // The sheet opens straight to full height, with no half-expanded stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    var games by remember { mutableStateOf<List<GameInfo>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // This holds the id of the game being launched, or null when idle. It disables every tile
    // and drives the stage timer.
    var launching by remember { mutableStateOf<String?>(null) }
    var stage by remember { mutableStateOf(0) }
    var result by remember { mutableStateOf<GameLaunchResult?>(null) }

    // This is reused to refresh after start and stop. `loading` is never set back to true, so the
    // current list stays on screen while a refresh runs.
    suspend fun load() {
        runCatching { api.games() }
            .onSuccess { games = it; error = null }
            .onFailure { error = it.message; ZLog.warn("games", "Список игр недоступен", it) }
        // This runs after both success and failure, so the spinner never stays up after the first
        // reply.
        loading = false
    }

    LaunchedEffect(Unit) { load() }

    ModalBottomSheet(onDismissRequest = onClose, sheetState = sheetState, containerColor = ZColor.Surface) {
        // Пока идёт запуск, стадии под заголовком плитки сменяются по таймеру.
        LaunchedEffect(launching) {
            // The effect restarts whenever `launching` changes. Setting it to null cancels the
            // running loop, but `stage` keeps its value until the next start resets it.
            if (launching == null) return@LaunchedEffect
            while (true) {
                delay(2_200L)
                // `stage` grows without bound while a launch lasts. `GameRow` clamps it to the
                // last stage.
                stage++
            }
        }
        Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 6.dp)) {
            Text("Игры", style = MaterialTheme.typography.titleMedium, color = ZColor.Text)
            Text(
                "Готовый стрим из меню сервера: поднимется, появится в списке устройств",
                style = MaterialTheme.typography.bodySmall, color = ZColor.TextSoft,
            )
            Spacer(Modifier.height(12.dp))
            when {
                loading -> Box(Modifier.fillMaxWidth().padding(30.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = ZColor.Accent, modifier = Modifier.size(26.dp))
                }
                // The error text only shows while the list is empty. If a later refresh fails, the
                // previous list stays and the error is not shown.
                games.isEmpty() -> Text(
                    error?.let { "Список игр недоступен: $it" } ?: "Игр не добавлено",
                    style = MaterialTheme.typography.bodySmall, color = ZColor.Muted,
                )
                else -> Column(
                    Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(bottom = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The outcome of the last start or stop is shown above the list until the next
                    // tap clears it.
                    result?.let { GameResultBlock(it) }
                    games.forEach { info ->
                        GameRow(
                            info = info,
                            launching = launching == info.id,
                            stage = stage,
                            enabled = launching == null,
                            onStart = { game ->
                                if (launching != null) return@GameRow
                                result = null; stage = 0
                                launching = game.id
                                scope.launch {
                                    runCatching { api.launchGame(game.id) }
                                        .onSuccess {
                                            result = it
                                            // The sheet is closed only on a successful launch. On
                                            // a refusal it stays open with the server's steps
                                            // shown.
                                            if (it.ok) { onLaunched(); onClose() }
                                        }.onFailure {
                                            result = GameLaunchResult(false, it.message ?: "нет связи", emptyList())
                                        }
                                    // This is cleared only after the reply has been stored, so the
                                    // spinner and the result never show together. `load()` then
                                    // refreshes each game's running flag.
                                    launching = null
                                    load()
                                }
                            },
                            onStop = { game ->
                                // нажатие на запущенную игру гасит трансляцию на стороне сервера
                                result = null; stage = 0
                                scope.launch {
                                    runCatching { api.stopGame(game.id) }
                                        .onSuccess {
                                            // A successful stop leaves `result` null, so nothing
                                            // is shown. Only a refusal gets a block.
                                            if (!it.ok) result =
                                                GameLaunchResult(false, it.error ?: "не удалось", it.steps)
                                        }.onFailure {
                                            result = GameLaunchResult(false, it.message ?: "нет связи", emptyList())
                                        }
                                    load()
                                }
                            },
                        )
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}

@Composable
private fun GameResultBlock(result: GameLaunchResult) {
    val color = if (result.ok) ZColor.Success else ZColor.Danger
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
            if (result.ok) "Трансляция запущена" else "Не удалось запустить",
            style = MaterialTheme.typography.labelLarge, color = color, fontWeight = FontWeight.SemiBold,
        )
        result.error?.let {
            Text(it, style = MaterialTheme.typography.labelSmall, color = ZColor.TextSoft)
        }
        result.steps.forEach { step ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(5.dp).background(ZColor.Muted, CircleShape))
                Spacer(Modifier.width(8.dp))
                Text(step, style = MaterialTheme.typography.labelSmall, color = ZColor.TextSoft)
            }
        }
    }
}

@Composable
private fun GameRow(
    info: GameInfo,
    launching: Boolean,
    stage: Int,
    enabled: Boolean,
    onStart: (GameInfo) -> Unit,
    onStop: (GameInfo) -> Unit,
) {
    val shape = RoundedCornerShape(16.dp)
    val running = info.running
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
                    { if (info.running) onStop(info) else onStart(info) }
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
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(info.title, style = MaterialTheme.typography.titleSmall, color = ZColor.Text, fontWeight = FontWeight.SemiBold)
            val status = when {
                // Stages advance every 2.2 s and stay on the last one. For example, after 6.6 s
                // `stage` is 3, which is clamped to index 2, "Открываю трансляцию".
                launching -> launchStages[stage.coerceIn(0, launchStages.lastIndex)]
                running -> "запущено · нажмите, чтобы остановить"
                else -> info.subtitle
            }
            // One line only, so a long subtitle or stage text cannot change the tile height.
            Text(status, style = MaterialTheme.typography.labelSmall,
                color = if (launching) ZColor.Accent else if (running) ZColor.Success else ZColor.Muted, maxLines = 1)
        }
        Box(
            Modifier
                .size(38.dp)
                .clip(CircleShape)
                .background(if (running) ZColor.Danger.copy(alpha = 0.18f) else ZColor.SurfaceHigh),
            contentAlignment = Alignment.Center,
        ) {
            // The launch spinner takes priority over the running state, so a tile being launched
            // never shows the stop icon.
            when {
                launching -> CircularProgressIndicator(Modifier.size(18.dp), color = ZColor.Accent, strokeWidth = 2.dp)
                running -> Icon(Icons.Rounded.Stop, "Остановить", Modifier.size(19.dp), tint = ZColor.Danger)
                else -> Icon(Icons.Rounded.PlayArrow, "Запустить", Modifier.size(21.dp), tint = ZColor.Accent)
            }
        }
    }
}

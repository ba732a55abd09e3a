/*
 * Shows a games panel and the main screen's tab switcher, with no state of their own beyond the
 * scroll state and one remembered callback. GamesSheetContent reads and writes every value through
 * MutableState objects handed in by its caller. Its refresh, launch and stop actions each start a
 * coroutine on the given scope, call AgentApi, and write the outcome back into those states, which
 * drives recomposition. RemoteAppContent matches the tab key string to one tab composable and
 * wires the remote tab's screen toggle and request flags.
 */
package ru.melnera.remote

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content of the games bottom sheet.
@Composable
fun ColumnScope.GamesSheetContent(
    scope: CoroutineScope,
    loadingState: MutableState<Boolean>,
    api: AgentApi,
    gamesState: MutableState<List<GameInfo>>,
    errorState: MutableState<String?>,
    busyIdState: MutableState<String?>,
    stageState: MutableState<Int>,
    onChanged: () -> Unit,
    onClose: () -> Unit,
    resultState: MutableState<GameLaunchResult?>,
) {
    // These delegates read and write the caller's MutableState objects directly, so every change
    // made here is visible to the caller.
    var loading by loadingState
    var games by gamesState
    var errorText by errorState
    var busyGameId by busyIdState
    var compositionStage by stageState
    var gameLaunchResult by resultState

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 18.dp)
            .padding(bottom = 26.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Игры", color = ZColor.Text, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
                Text("Запуск на компьютере и вывод на приставку", color = ZColor.Muted, style = MaterialTheme.typography.labelSmall)
            }
            Box(
                modifier = Modifier.size(38.dp).clip(RoundedCornerShape(12.dp)).background(ZColor.SurfaceHigh).clickable {
                    // Loading is raised and the old error cleared before the request starts. A
                    // failed refresh keeps the current games list and shows only the exception's
                    // simple class name, not its message.
                    loading = true
                    errorText = null
                    scope.launch {
                        runCatching { api.games() }
                            .onSuccess {
                                games = it.games
                                loading = false
                            }
                            .onFailure { error ->
                                loading = false
                                errorText = error::class.java.simpleName
                            }
                    }
                },
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Refresh, contentDescription = "Обновить", modifier = Modifier.size(18.dp), tint = ZColor.TextSoft)
            }
        }
        // The spinner appears only when nothing is loaded yet. With five games already listed, a
        // refresh keeps showing them and shows no spinner.
        if (loading && games.isEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                horizontalArrangement = Arrangement.Center,
            ) {
                CircularProgressIndicator(modifier = Modifier.size(22.dp), color = ZColor.Accent, strokeWidth = 2.dp)
            }
        }
        errorText?.let { error -> Text("Нет связи с агентом: $error", color = ZColor.Danger, style = MaterialTheme.typography.bodySmall) }
        // Rows are matched to the busy operation by id. starting is true only for the row whose id
        // equals busyGameId, and canStart is false for every row while any id is busy.
        for (game in games) {
            GameRow(
                game = game,
                starting = busyGameId == game.id,
                compositionStage = compositionStage,
                canStart = busyGameId == null,
                onLaunch = {
                    scope.launch {
                        // The busy id is set inside the coroutine before the call.
                        // compositionStage goes back to 0 for each new launch, so the stage shown
                        // for the busy row starts over.
                        busyGameId = game.id
                        compositionStage = 0
                        errorText = null
                        runCatching { api.launchGame(game.id) }
                            .onSuccess {
                                // A successful launch stores its result, then calls onChanged and
                                // only after that onClose.
                                gameLaunchResult = it
                                onChanged()
                                onClose()
                            }
                            .onFailure { errorText = it::class.java.simpleName }
                        // runCatching keeps a failure from leaving the coroutine, so this line
                        // runs after success and after failure alike, which frees every row to
                        // start again.
                        busyGameId = null
                    }
                },
                onStop = {
                    scope.launch {
                        busyGameId = game.id
                        errorText = null
                        runCatching { api.stopGame(game.id) }
                            .onSuccess {
                                // A successful stop drops the stored launch result, so the result
                                // block at the bottom disappears.
                                gameLaunchResult = null
                                onChanged()
                            }
                            .onFailure { errorText = it::class.java.simpleName }
                        busyGameId = null
                    }
                },
            )
        }
        // The result block follows the list and is drawn only while a launch result is held.
        gameLaunchResult?.let { result -> GameResultBlock(result) }
    }
}

// Main screen content; the shown tab is picked by its key.
@Composable
fun RemoteAppContent(
    padding: PaddingValues,
    client: RemoteClient,
    api: AgentApi,
    tabState: MutableState<String>,
    store: OcStore,
    chatState: MutableState<String>,
    hostState: MutableState<String>,
    portState: MutableState<String>,
    screenEnabledState: MutableState<Boolean>,
    settings: AppSettings,
    screenRequestState: MutableState<Boolean>,
) {
    val tab by tabState
    Box(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentAlignment = Alignment.TopStart,
    ) {
        // The empty key selects the chat tab, and any key not listed falls through to
        // SmartHomeTab. The remote tab is the only one not wrapped in ZBackground.
        when (tab) {
            "tools" -> ZBackground { ToolsTab(api, store) }
            "" -> ZBackground { ChatTab(client, store, chatState, tabState) }
            "opencode" -> ZBackground { OpenCodeTab(store) }
            "remote" -> {
                // The address joins host and port with a colon, so host "pc" and port "8080" give
                // "pc:8080".
                val address = "${hostState.value}:${portState.value}"
                val screenEnabled = screenEnabledState.value
                // The toggle writes both the screen state and settings.screenEnabled, so the two
                // values change together.
                val onScreenEnabledChange: (Boolean) -> Unit = { enabled ->
                    screenEnabledState.value = enabled
                    settings.screenEnabled = enabled
                }
                // remember keeps one lambda instance across recompositions. The lambda only ever
                // sets the request flag to true.
                val onScreenRequest = remember { { screenRequestState.value = true } }
                ScreenTab(client, address, api, screenEnabled, onScreenEnabledChange, onScreenRequest)
            }
            "messenger" -> ZBackground { MessengerTab() }
            else -> ZBackground { SmartHomeTab(api) }
        }
    }
}

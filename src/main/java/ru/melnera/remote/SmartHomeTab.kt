/*
 * Builds a Compose tab that shows the set-top box status fetched through AgentApi and sends
 * commands to the box: app launches, volume steps, mute, status refresh, games and reboot.
 * SmartHomeTab creates MutableState holders for status, error text, loading, busy and the two
 * dialog flags, then passes those same holders to the cards and top-level helpers, so a write in
 * any helper recomposes every card that reads it. Commands run as coroutines on the tab's scope.
 * The app launch, changeVolume and kodiMute set busy for the length of their request and ignore
 * presses while it is set.
 */
package ru.melnera.remote

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import androidx.compose.material.icons.rounded.VolumeDown
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.material.icons.rounded.VolumeOff
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.material3.LinearProgressIndicator

/**
 * Вкладка «Умный дом»: статус TV-приставки и управление ею через агент.
 */
@Composable
fun SmartHomeTab(api: AgentApi) {
    // Context is captured once for the toasts shown when an app launch fails.
    val ctx = LocalContext.current
    // The scope belongs to this composition, so its coroutines are cancelled when the tab leaves
    // the screen.
    val scope = rememberCoroutineScope()

    // Holders are kept as MutableState objects rather than plain delegates so they can be handed
    // to helpers that write into them. Status stays null until the first successful fetch, which
    // cards must treat as "unknown".
    val statusState = remember { mutableStateOf<BoxStatus?>(null) }
    val statusErrorState = remember { mutableStateOf<String?>(null) }
    val loadingState = remember { mutableStateOf(true) }
    val busyState = remember { mutableStateOf(false) }
    val showRebootState = remember { mutableStateOf(false) }
    val showGamesState = remember { mutableStateOf(false) }
    // These delegates read and write the same holders that are passed down, so a write here is
    // seen by every helper that received them.
    var busy by busyState
    var showRebootDialog by showRebootState
    var showGamesSheet by showGamesState

    // Binds this tab's holders to the top-level refresh, so the launch handler and the games sheet
    // can re-fetch without arguments; the differing parameter list selects the top-level overload.
    suspend fun refresh() = refresh(statusState, statusErrorState, loadingState, api)

    // Первозагрузка при открытии вкладки, затем каждые 5 с.
    LaunchedEffect(Unit) { smartHomeTabRefreshLoop(api, statusState, statusErrorState, loadingState) }

    // Scrolling keeps every card reachable when the cards together are taller than the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Статус приставки: имя, приложение на экране, связь.
        ZCard(padding = 16.dp) { SheetAndCardContents(statusState, statusErrorState, loadingState, 1).smartHome(this) }

        // Канал одним нажатием.
        ZCard(padding = 16.dp) { SmartHomeTabCard(ctx, statusState, busyState, statusErrorState, loadingState, scope, api) }

        // Запуск приложений на приставке.
        ZCard(padding = 16.dp) {
            Text("Приложения", style = MaterialTheme.typography.titleSmall)
            // Each entry destructures into a package passed to boxLaunch and a label shown on the
            // row.
            appNames.forEach { (pkg, name) ->
                SmallAction(Icons.Default.PlayArrow, name, Modifier.fillMaxWidth()) {
                    // Taps are dropped while any busy-guarded command is running.
                    if (busy) return@SmallAction
                    scope.launch {
                        busy = true
                        // runCatching keeps a failed launch from cancelling the scope; the toast
                        // shows the error message, or the app's label when the message is null.
                        runCatching { api.boxLaunch(pkg) }
                            .onFailure { Toast.makeText(ctx, it.message ?: name, Toast.LENGTH_SHORT).show() }
                        // Status is re-fetched after success and after failure alike, and busy is
                        // released only once that fetch finishes, so the rows stay blocked until
                        // the card shows the new state.
                        refresh()
                        busy = false
                    }
                }
            }
        }

        // Игры.
        ZCard(padding = 16.dp) { DeviceCardContents(statusState, showGamesState, 1)(this) }

        // Громкость и обновление статуса.
        ZCard(padding = 16.dp) { VolumeCard(scope, statusState, busyState, api, statusErrorState, loadingState) }

        // Перезагрузка приставки.
        ZCard(padding = 16.dp) { DeviceCardContents(statusState, showRebootState, 2)(this) }

        // Small gap before the footer note about the adb requirement.
        Spacer(Modifier.height(4.dp))
        Text(
            "Управление идёт через adb: компьютер должен видеть приставку в той же сети.",
            color = ZColor.Faint,
            style = MaterialTheme.typography.labelSmall,
        )
    }

    // The sheet gets a close callback that clears the flag and a callback that re-fetches status
    // on the tab's scope.
    if (showGamesSheet) {
        GamesSheet(api, { showGamesSheet = false }) { scope.launch { refresh() } }
    }

    // The dialog stays up while the flag is true; dismissing it or pressing cancel clears the
    // flag.
    if (showRebootDialog) {
        AlertDialog(
            onDismissRequest = { showRebootDialog = false },
            confirmButton = {
                // Closes the dialog and sends the reboot through smartHomeReboot, which logs it and
                // says whether the box took it. The reboot neither raises busy nor refreshes the
                // status afterwards.
                TextButton(onClick = { NoArgCallbacks(scope, showRebootState, api, ctx, 6)() }) { Text("Перезагрузить") }
            },
            dismissButton = { TextButton(onClick = { showRebootDialog = false }) { Text("Отмена") } },
            title = { Text("Перезагрузить?", color = ZColor.Text) },
            text = { Text("Приставка выключится и включится снова. Трансляция прервётся на минуту.", color = ZColor.TextSoft, style = MaterialTheme.typography.bodySmall) },
            containerColor = ZColor.Surface,
        )
    }
}

/** Запрашивает актуальный статус и применяет результат/ошибку к стейту. */
suspend fun refresh(statusState: MutableState<BoxStatus?>, errorState: MutableState<String?>, loadingState: MutableState<Boolean>, api: AgentApi) {
// Delegates over the caller's holders, so these assignments land in the tab's state.
var status by statusState
var statusError by errorState
var loading by loadingState
    // On success the status is replaced and the error cleared; on failure the previous status is
    // kept and only the error text is set and logged, so an older status can stay on screen next
    // to an error.
    runCatching { api.boxStatus() }
        .onSuccess {
            status = it
            statusError = null
        }
        .onFailure {
            statusError = it.message
            ZLog.warn("box", "Статус приставки недоступен", it)
        }
    // Loading is cleared in both outcomes, so the first fetch ends the loading state even when the
    // box is unreachable.
    loading = false
}

/** Меняет громкость на [delta]; пока идёт запрос, повторные нажатия игнорируются. */
suspend fun changeVolume(busyState: MutableState<Boolean>, api: AgentApi, statusState: MutableState<BoxStatus?>, errorState: MutableState<String?>, delta: Int) {
// The box answers a volume change with a full status, which replaces the shown one just as in
// refresh, but loading is left untouched.
var busy by busyState
var status by statusState
var statusError by errorState
    // A call made while busy is set returns at once without sending a request.
    if (busy) return
    busy = true
    runCatching { api.boxVolume(delta) }
        .onSuccess {
            status = it
            statusError = null
        }
        .onFailure {
            statusError = it.message
            ZLog.warn("box", "Не удалось изменить громкость", it)
        }
    // busy is released in both outcomes because runCatching catches the failure instead of letting
    // it skip this line.
    busy = false
}

/** Без звука для карточки громкости. */
fun CoroutineScope.kodiMute(api: AgentApi, status: MutableState<BoxStatus?>, busy: MutableState<Boolean>, error: MutableState<String?>) = launch {
    // The busy check runs inside the launched coroutine, when it starts, not at the moment of the
    // tap. The request sets the volume to 0 through the set argument rather than a delta, and a
    // failure only stores the message without logging it.
    if (busy.value) return@launch
    busy.value = true
    runCatching { api.boxVolume(set = 0) }.onSuccess { status.value = it; error.value = null }.onFailure { error.value = it.message }
    busy.value = false
}

/** Компактная кнопка-действие: иконка и подпись в одну строку. */
@Composable
private fun SmallAction(icon: ImageVector, label: String, modifier: Modifier, onClick: () -> Unit) {
    // Clip comes before background and clickable, so the fill and the ripple follow the rounded
    // shape; padding comes after clickable, so the whole 40 dp row reacts to taps.
    Row(
        modifier = modifier
            .height(40.dp)
            .clip(RoundedCornerShape(11.dp))
            .background(ZColor.SurfaceHigh)
            .border(1.dp, ZColor.LineSoft, RoundedCornerShape(11.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description, because the label text next to the icon already names the
        // action.
        Icon(icon, null, Modifier.size(15.dp), tint = ZColor.TextSoft)
        Spacer(Modifier.width(6.dp))
        Text(
            label,
            color = ZColor.TextSoft,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/** Круглая кнопка громкости; неактивная кнопка приглушена и не нажимается. */
@Composable
private fun VolumeButton(icon: ImageVector, contentDescription: String, enabled: Boolean, onClick: () -> Unit) {
    // A disabled button keeps its size and border but gets the plain surface fill and a faint
    // icon, and clickable(enabled = false) ignores its taps.
    Box(
        modifier = Modifier
            .size(58.dp)
            .clip(CircleShape)
            .background(if (enabled) ZColor.SurfaceHigh else ZColor.Surface)
            .border(1.dp, ZColor.LineSoft, CircleShape)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            icon,
            contentDescription,
            Modifier.size(26.dp),
            tint = if (enabled) ZColor.Accent else ZColor.Faint,
        )
    }
}

/**
 * Both volume buttons are enabled only while the last status reports connected and no busy-guarded
 * request is running. Mute and refresh stay tappable in every state.
 */
@Composable
private fun VolumeCard(scope: CoroutineScope, status: MutableState<BoxStatus?>, busy: MutableState<Boolean>, api: AgentApi, error: MutableState<String?>, loading: MutableState<Boolean>) {
    ZSectionLabel("Громкость")
    Spacer(Modifier.height(12.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The comparison with true makes a null status count as disconnected.
        VolumeButton(Icons.Rounded.VolumeDown, "Тише", status.value?.connected == true && !busy.value) { scope.launch { smartHomeTabVolumeDown(busy, api, status, error) } }
        Column(Modifier.weight(1f).padding(horizontal = 14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // a negative volume means it is unknown
            val volume = status.value?.volume ?: -1
            // Known volumes are shown as digits, an unknown one as a dash.
            Text(if (volume >= 0) volume.toString() else "—", color = ZColor.Text, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.displaySmall)
            // A volume of 0 and an unknown volume (-1) both read as "выключено"; a volume of 7
            // reads "из 25".
            Text(if (volume <= 0) "выключено" else "из 25", color = ZColor.Faint, style = MaterialTheme.typography.labelSmall)
            // Progress is on a 0..25 scale, so a volume of 10 fills 10 / 25 = 0.4 of the bar, within
            // 0..1; no bar is drawn while the volume is unknown.
            if (volume >= 0) LinearProgressIndicator(progress = VolumeProgress(volume), modifier = Modifier.fillMaxWidth().padding(top = 8.dp).height(5.dp), color = ZColor.Accent, trackColor = ZColor.LineSoft)
        }
        VolumeButton(Icons.Rounded.VolumeUp, "Громче", status.value?.connected == true && !busy.value) { scope.launch { smartHomeVolumeUp(busy, api, status, error) } }
    }
    Spacer(Modifier.height(14.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Mute does not check busy at tap time; kodiMute checks it when its coroutine starts.
        SmallAction(Icons.Rounded.VolumeOff, "Выключить звук", Modifier.weight(1f)) { scope.kodiMute(api, status, busy, error) }
        // Refresh launches without touching busy, so it can run while a volume or launch request
        // is still in flight.
        SmallAction(Icons.Rounded.Refresh, "Обновить", Modifier.weight(1f)) { scope.launch { smartHomeRefreshFromTab(status, error, loading, api) } }
    }
}

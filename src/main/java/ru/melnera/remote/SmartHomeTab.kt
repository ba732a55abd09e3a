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

/**
 * Вкладка «Умный дом»: статус TV-приставки и управление ею через агент.
 */
@Composable
fun SmartHomeTab(api: AgentApi) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // null means no successful response has arrived yet.
    var status by remember { mutableStateOf<BoxStatus?>(null) }
    var statusError by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    var busy by remember { mutableStateOf(false) }
    var showRebootDialog by remember { mutableStateOf(false) }
    var showGamesSheet by remember { mutableStateOf(false) }

    /** Запрашивает актуальный статус и применяет результат/ошибку к стейту. */
    suspend fun refresh() {
        runCatching { api.boxStatus() }
            .onSuccess {
                status = it
                statusError = null
            }
            .onFailure {
                statusError = it.message
                ZLog.warn("box", "Статус приставки недоступен", it)
            }
        // Cleared on success and on failure alike, so the card never stays stuck on "Загрузка…".
        loading = false
    }

    /** Меняет громкость на [delta]; пока идёт запрос, повторные нажатия игнорируются. */
    suspend fun changeVolume(delta: Int) {
        // There is no suspension point between the check and setting busy. Two changeVolume
        // coroutines therefore cannot both get past the guard.
        if (busy) return
        busy = true
        runCatching { api.boxVolume(delta) }
            .onSuccess {
                status = it
                statusError = null
            }
            .onFailure {
                // On failure the previous status is kept. The status card still shows the error
                // instead, because the error branch is checked first.
                statusError = it.message
                ZLog.warn("box", "Не удалось изменить громкость", it)
            }
        busy = false
    }

    // Первозагрузка при открытии вкладки.
    LaunchedEffect(Unit) { refresh() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Статус приставки.
        ZCard(padding = 16.dp) {
            Text("Приставка", style = MaterialTheme.typography.titleSmall)
            // The order matters. loading hides everything else, and an error hides a stale status
            // that is still held from an earlier success.
            when {
                loading -> Text("Загрузка…", color = ZColor.Faint, style = MaterialTheme.typography.labelSmall)
                statusError != null -> Text(
                    statusError.orEmpty(),
                    color = ZColor.Faint,
                    style = MaterialTheme.typography.labelSmall,
                )
                else -> Text(status?.toString().orEmpty(), color = ZColor.TextSoft)
            }
        }

        // Запуск приложений на приставке.
        ZCard(padding = 16.dp) {
            Text("Приложения", style = MaterialTheme.typography.titleSmall)
            // mapOf keeps insertion order, so the app buttons appear in the order the entries are
            // declared in appNames.
            appNames.forEach { (pkg, name) ->
                SmallAction(Icons.Default.PlayArrow, name, Modifier.fillMaxWidth()) {
                    // This check only drops taps that arrive while an earlier request is still
                    // running. busy itself is raised inside the coroutine.
                    if (busy) return@SmallAction
                    scope.launch {
                        busy = true
                        runCatching { api.boxLaunch(pkg) }
                            .onFailure { Toast.makeText(ctx, it.message ?: name, Toast.LENGTH_SHORT).show() }
                        // The status is re-read even when the launch failed. busy stays raised
                        // until that refresh finishes, so the volume buttons are disabled for the
                        // whole sequence.
                        refresh()
                        busy = false
                    }
                }
            }
        }

        // Игры.
        ZCard(padding = 16.dp) {
            SmallAction(Icons.Default.PlayArrow, "Игры", Modifier.fillMaxWidth()) { showGamesSheet = true }
        }

        // Громкость и обновление статуса.
        ZCard(padding = 16.dp) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Volume is only offered after at least one successful status response, and never
                // while another request is in flight.
                VolumeButton(Icons.Default.KeyboardArrowDown, "Тише", status != null && !busy) {
                    scope.launch { changeVolume(-1) }
                }
                VolumeButton(Icons.Default.KeyboardArrowUp, "Громче", status != null && !busy) {
                    scope.launch { changeVolume(1) }
                }
                SmallAction(Icons.Default.Refresh, "Обновить", Modifier.weight(1f)) {
                    // Set synchronously so the loading text appears at once. refresh() clears it
                    // when the request ends.
                    loading = true
                    scope.launch { refresh() }
                }
            }
        }

        // Перезагрузка приставки.
        ZCard(padding = 16.dp) {
            // status stays non-null after a later failed refresh. The reboot button therefore
            // remains available once the box has answered even once.
            if (status == null) {
                Text("Приставка не найдена", color = ZColor.Faint, style = MaterialTheme.typography.labelSmall)
            } else {
                SmallAction(Icons.Default.Refresh, "Перезагрузить приставку", Modifier.fillMaxWidth()) {
                    showRebootDialog = true
                }
            }
        }

        Spacer(Modifier.height(4.dp))
        Text(
            "Управление идёт через adb: компьютер должен видеть приставку в той же сети.",
            color = ZColor.Faint,
            style = MaterialTheme.typography.labelSmall,
        )
    }

    if (showGamesSheet) {
        // The trailing lambda starts a status refresh in this tab's scope.
        GamesSheet(api, { showGamesSheet = false }) { scope.launch { refresh() } }
    }

    if (showRebootDialog) {
        AlertDialog(
            onDismissRequest = { showRebootDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showRebootDialog = false
                    scope.launch {
                        // The reboot neither raises busy nor refreshes the status afterwards. A
                        // failure is reported only as a toast.
                        runCatching { api.boxReboot() }
                            .onFailure { Toast.makeText(ctx, it.message ?: "Ошибка", Toast.LENGTH_SHORT).show() }
                    }
                }) { Text("Перезагрузить") }
            },
            dismissButton = { TextButton(onClick = { showRebootDialog = false }) { Text("Отмена") } },
            title = { Text("Перезагрузить приставку?") },
            text = { Text("Приставка перезагрузится, воспроизведение прервётся.") },
            containerColor = ZColor.Surface,
        )
    }
}

/** Компактная кнопка-действие: иконка и подпись в одну строку. */
@Composable
private fun SmallAction(icon: ImageVector, label: String, modifier: Modifier, onClick: () -> Unit) {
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
        Icon(icon, null, Modifier.size(15.dp), tint = ZColor.TextSoft)
        Spacer(Modifier.width(6.dp))
        // Long labels are cut to one line so every button keeps its 40 dp height.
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

@Composable
private fun VolumeCard(scope: CoroutineScope, status: MutableState<BoxStatus?>, busy: MutableState<Boolean>, api: AgentApi, error: MutableState<String?>, devices: MutableState<*>) {
    ZSectionLabel("Громкость")
    Spacer(Modifier.height(12.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The step buttons work only when status is known and connected is true, and no other
        // volume call is in flight; a null status disables them.
        VolumeButton(Icons.Rounded.VolumeDown, "Тише", status.value?.connected == true && !busy.value) { scope.kodiVolume(api, status, busy, error, -1) }
        Column(Modifier.weight(1f).padding(horizontal = 14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // a negative volume means it is unknown
            val volume = status.value?.volume ?: -1
            Text(if (volume >= 0) volume.toString() else "—", color = ZColor.Text, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.displaySmall)
            // Both 0 and an unknown volume read as "выключено", but only 0 shows a number above
            // it; unknown shows a dash.
            Text(if (volume <= 0) "выключено" else "из 25", color = ZColor.Faint, style = MaterialTheme.typography.labelSmall)
            // Progress is on a 0..25 scale, so a volume of 10 fills 10 / 25 = 0.4 of the bar; no
            // bar is drawn while the volume is unknown.
            if (volume >= 0) LinearProgressIndicator(progress = { volume / 25f }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp).height(5.dp), color = ZColor.Accent, trackColor = ZColor.LineSoft)
        }
        VolumeButton(Icons.Rounded.VolumeUp, "Громче", status.value?.connected == true && !busy.value) { scope.kodiVolume(api, status, busy, error, 1) }
    }
    Spacer(Modifier.height(14.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // These actions are not gated by connected or busy, so they can be tapped while a volume
        // step is running.
        SmallAction(Icons.Rounded.VolumeOff, "Выключить звук", Modifier.weight(1f)) { scope.kodiMute(api, status, busy, error) }
        SmallAction(Icons.Rounded.Refresh, "Обновить", Modifier.weight(1f)) { scope.refreshBoxStatus(api, status, error, devices) }
    }
}

@Composable
private fun VolumeButton(icon: ImageVector, label: String, enabled: Boolean, onClick: () -> Unit) = Button(onClick, enabled = enabled, modifier = Modifier.height(54.dp), shape = RoundedCornerShape(8.dp), contentPadding = PaddingValues(horizontal = 10.dp), colors = ButtonDefaults.buttonColors(containerColor = ZColor.Chip, contentColor = ZColor.Text)) {
    // The icon has no content description because the label beside it names the button.
    Icon(icon, null)
    Spacer(Modifier.width(7.dp))
    Text(label, style = MaterialTheme.typography.labelMedium)
}

@Composable
private fun SmallAction(icon: ImageVector, label: String, modifier: Modifier, onClick: () -> Unit) = Column(modifier.clickable(onClick = onClick).padding(vertical = 7.dp), horizontalAlignment = Alignment.CenterHorizontally) {
    Icon(icon, null, tint = ZColor.Muted)
    Spacer(Modifier.height(6.dp))
    Text(label, color = ZColor.Muted, style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center, maxLines = 2)
}

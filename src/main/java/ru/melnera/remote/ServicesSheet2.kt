package ru.melnera.remote

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.VolumeDown
import androidx.compose.material.icons.rounded.VolumeOff
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

@Composable
private fun ServicesSheet(scope: CoroutineScope, loading: MutableState<Boolean>, api: AgentApi, services: MutableState<List<ServiceState>>, error: MutableState<String?>, devices: MutableState<List<PairedDevice>>) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp).padding(bottom = 24.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Состояние систем", style = MaterialTheme.typography.titleLarge, color = ZColor.Text)
                Text("Агент, OpenCode, обновления и приставка", style = MaterialTheme.typography.labelSmall, color = ZColor.Muted)
            }
            // Refresh writes into the same states this sheet reads, so the rows redraw when the
            // call updates them.
            IconButton(onClick = { scope.launchRefresh(loading, api, services, error, devices) }) { Text("—") }
        }
        HorizontalDivider(Modifier.padding(vertical = 10.dp), color = ZColor.LineSoft)
        // The spinner shows only before the first list arrives; later refreshes keep the old rows
        // on screen and show no spinner.
        if (loading.value && services.value.isEmpty()) {
            CircularProgressIndicator(Modifier.padding(20.dp).size(20.dp), color = ZColor.Accent, strokeWidth = 2.dp)
        }
        // The error line sits above any services kept from an earlier load; it is not cleared
        // here.
        error.value?.let { Text("Не удалось получить статус: $it", color = ZColor.Danger, style = MaterialTheme.typography.bodySmall) }
        services.value.forEach { service ->
            Row(Modifier.fillMaxWidth().padding(vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
                // Green when the service reports ok, red otherwise.
                Box(Modifier.size(8.dp).background(if (service.ok) ZColor.Success else ZColor.Danger, CircleShape))
                Text(service.name, Modifier.weight(1f).padding(start = 10.dp), color = ZColor.Text, style = MaterialTheme.typography.bodyMedium)
                Text(service.detail, color = ZColor.Muted, style = MaterialTheme.typography.labelSmall, maxLines = 1)
            }
            HorizontalDivider(color = ZColor.LineSoft.copy(alpha = 0.4f))
        }
        if (devices.value.isNotEmpty()) {
            Spacer(Modifier.padding(top = 14.dp))
            Text("Подключались", color = ZColor.Accent, style = MaterialTheme.typography.labelSmall)
            // At most six devices are listed, in the order the list already holds.
            devices.value.take(6).forEach { device ->
                Row(Modifier.fillMaxWidth().padding(vertical = 7.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(7.dp).background(if (device.online) ZColor.Success else ZColor.Faint, CircleShape))
                    Column(Modifier.weight(1f).padding(start = 10.dp)) {
                        Text(device.name, color = ZColor.Text, maxLines = 1, style = MaterialTheme.typography.bodySmall)
                        // lastSeen is in seconds; 0 or less means never seen
                        Text("${device.address} · ${device.transport.uppercase()} · ${if (device.lastSeen <= 0) "—" else SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(Date(device.lastSeen * 1000))}", color = ZColor.Muted, style = MaterialTheme.typography.labelSmall, maxLines = 1)
                    }
                    // The number of times this device has connected.
                    Text("×${device.connections}", color = ZColor.Faint, style = MaterialTheme.typography.labelSmall, fontFamily = FontFamily.Monospace)
                }
            }
        }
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

/*
 * Draws the services sheet's contents from states owned by its caller: a header with a refresh
 * button, a spinner during the first load, an optional error line, one row per service and up to
 * six devices that have connected. The body only reads the lists, the loading flag and the error
 * and writes none of them. The refresh button hands all five states to launchRefresh on the given
 * scope; when that reload writes them, the rows here redraw.
 */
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

/**
 * The caller passes its MutableState objects rather than their values, so every recomposition
 * re-reads them and draws the latest load. The scope should be the sheet's own, so a refresh ends
 * with the sheet.
 */
@Composable
internal fun ServicesSheetBody(scope: CoroutineScope, loading: MutableState<Boolean>, api: AgentApi, services: MutableState<List<ServiceState>>, error: MutableState<String?>, devices: MutableState<List<PairedDevice>>) {
    // The column fills the sheet's width, which lets the weighted name in each service row
    // stretch; 18 dp pads both sides and 24 dp the bottom.
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp).padding(bottom = 24.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The title column takes weight 1f, which pushes the refresh button to the right end
            // of the header row.
            Column(Modifier.weight(1f)) {
                Text("Состояние систем", style = MaterialTheme.typography.titleLarge, color = ZColor.Text)
                Text("Агент, OpenCode, обновления и приставка", style = MaterialTheme.typography.labelSmall, color = ZColor.Muted)
            }
            // Refresh writes into the same states this sheet reads, so the rows redraw when the
            // call updates them.
            IconButton(onClick = { scope.launchRefresh(loading, api, services, error, devices) }) {
                Icon(Icons.Rounded.Refresh, "Обновить", tint = ZColor.Muted)
            }
        }
        HorizontalDivider(Modifier.padding(vertical = 10.dp), color = ZColor.LineSoft)
        // The spinner shows only before the first list arrives; later refreshes keep the old rows
        // on screen and show no spinner.
        if (loading.value && services.value.isEmpty()) {
            // The spinner is a fixed 20 dp circle with a thin 2 dp stroke, set off by 20 dp of
            // padding on every side.
            CircularProgressIndicator(Modifier.padding(20.dp).size(20.dp), color = ZColor.Accent, strokeWidth = 2.dp)
        }
        // The error line sits above any services kept from an earlier load; it is not cleared
        // here.
        error.value?.let { Text("Не удалось получить статус: $it", color = ZColor.Danger, style = MaterialTheme.typography.bodySmall) }
        // Services appear in list order, and each row is followed by a faded divider, so the last
        // one also ends with a line.
        services.value.forEach { service ->
            Row(Modifier.fillMaxWidth().padding(vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
                // Green when the service reports ok, red otherwise.
                Box(Modifier.size(8.dp).background(if (service.ok) ZColor.Success else ZColor.Danger, CircleShape))
                // The name takes whatever width the dot and the detail leave; the detail keeps its
                // own width and is held to one line.
                Text(service.name, Modifier.weight(1f).padding(start = 10.dp), color = ZColor.Text, style = MaterialTheme.typography.bodyMedium)
                Text(service.detail, color = ZColor.Muted, style = MaterialTheme.typography.labelSmall, maxLines = 1)
            }
            HorizontalDivider(color = ZColor.LineSoft.copy(alpha = 0.4f))
        }
        // With an empty device list, the whole section, heading included, is skipped.
        if (devices.value.isNotEmpty()) {
            Spacer(Modifier.padding(top = 14.dp))
            // The heading uses the accent colour to set the device section apart from the service
            // rows above it.
            Text("Подключались", color = ZColor.Accent, style = MaterialTheme.typography.labelSmall)
            // At most six devices are listed, in the order the list already holds.
            devices.value.take(6).forEach { device ->
                Row(Modifier.fillMaxWidth().padding(vertical = 7.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Online devices get the success colour; offline ones get the faint colour
                    // rather than danger.
                    Box(Modifier.size(7.dp).background(if (device.online) ZColor.Success else ZColor.Faint, CircleShape))
                    // The second line joins address, transport in upper case and last-seen time.
                    // Multiplying lastSeen by 1000 gives the milliseconds Date expects, so 60
                    // becomes 60000 ms, and SimpleDateFormat renders it as day.month hour:minute
                    // in the device's default locale and time zone.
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

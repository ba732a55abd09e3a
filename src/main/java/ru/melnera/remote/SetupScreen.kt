/*
 * Holds the connection setup screen, the settings sheet and the small row composables they use.
 * SetupScreen copies the given host, port and PIN into local editable state and draws either a
 * first-start layout (large logo, title, three numbered steps, footer) or, when showBack is set, a
 * compact edit layout with a back button; in both layouts the input card sits in the middle. Edits
 * stay local until the card's button passes them to onConnect. SettingsSheet reads three toggle
 * values from the app's preferences and hands them, with its callbacks, to SettingsSheetContent
 * inside a fully expanded bottom sheet.
 */
package ru.melnera.remote

import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Security
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp


/**
 * serverStatus and the callbacks pass straight through to SettingsSheetContent. onClose is also
 * the sheet's dismiss handler, so a swipe down or a tap outside closes it the same way as any
 * close action inside.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsSheet(
    settings: AppSettings,
    serverStatus: String,
    onClose: () -> Unit,
    onEditConnection: () -> Unit,
    onOpenLog: () -> Unit,
    onOpenUpdate: () -> Unit,
) {
    // As with the services sheet, skipPartiallyExpanded opens it fully at once.
    val sheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Initial toggle states are read from prefs once and kept across recompositions by remember.
    val biometric = remember { mutableStateOf(settings.prefs.getBoolean("biometric", false)) }
    // The compact toggle reads the mini key; each of the three keys falls back to false when
    // nothing was stored.
    val compact = remember { mutableStateOf(settings.prefs.getBoolean("mini", false)) }
    val clipboardSync = remember { mutableStateOf(settings.prefs.getBoolean("clipboardSync", false)) }
    // The three toggles go to the content as MutableState objects, so the content can both read
    // and change them and the change is kept here across recompositions.
    ModalBottomSheet(onDismissRequest = onClose, sheetState = sheet, containerColor = ZColor.Surface) {
        SettingsSheetContent(settings, onEditConnection, onClose, serverStatus, onOpenUpdate, onOpenLog, biometric, compact, clipboardSync)
    }
}

/**
 * host, port and pin are the saved values. status is shown in the card; a null onScanQr removes
 * the scan row. onConnect receives the edited host, port and PIN in that order.
 */
@Composable
fun SetupScreen(
    host: String,
    port: String,
    pin: String,
    status: String,
    showBack: Boolean,
    onBack: () -> Unit,
    onScanQr: (() -> Unit)?,
    onConnect: (String, String, String) -> Unit,
) {
    // Keyed on the given values, so a pairing from a QR code or a link refills the fields.
    val hostText = remember(host) { mutableStateOf(host) }
    // A blank port is prefilled with 8777.
    val portText = remember(port) { mutableStateOf(port.ifBlank { "8777" }) }
    // Each field is keyed on its own parameter, so a new host alone resets only the host field and
    // keeps unsaved edits in port and PIN.
    val pinText = remember(pin) { mutableStateOf(pin) }
    // fillMaxSize comes before verticalScroll, so the scroll area spans the screen and lower rows
    // stay reachable when the height runs short; the padding sits inside the scrolled content.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // showBack selects the edit layout: a back row, a 64 dp logo and no intro texts. Without
        // it, the first-start layout shows an 88 dp logo, the title and subtitle, the steps and
        // the footer.
        if (showBack) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Назад", tint = ZColor.Text)
                }
                Text("Подключение", color = ZColor.Text, style = MaterialTheme.typography.titleMedium)
            }
            Spacer(Modifier.height(8.dp))
        }
        // The 16 dp top padding applies only to the first-start layout, where no back row sits
        // above the logo.
        Column(Modifier.fillMaxWidth().padding(top = if (showBack) 0.dp else 16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            ZLogo(if (showBack) 64 else 88)
            if (!showBack) {
                Text("ZRemote", color = ZColor.Text, style = MaterialTheme.typography.displaySmall, modifier = Modifier.padding(top = 18.dp))
                Text("Удалённый доступ и OpenCode с телефона", color = ZColor.Muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 6.dp), textAlign = TextAlign.Center)
            } else Spacer(Modifier.height(12.dp))
        }
        // The card's content runs in a ColumnScope, which is passed to SetupComputerCard's invoke.
        // A new card object is built on each recomposition around the same remembered states, so
        // no edits are lost.
        ZCard(modifier = Modifier.padding(top = 26.dp), radius = 18.dp) {
            SetupComputerCard(showBack, onConnect, onScanQr, status, hostText, portText, pinText).invoke(this)
        }
        // The steps, the PIN note and the build line appear only during the first setup, never
        // when editing.
        if (!showBack) {
            Column(Modifier.padding(top = 18.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                StepRow("1", "Запустите ZRemote Agent", "На компьютере откройте приложение — оно покажет адрес и PIN.")
                StepRow("2", "Введите адрес и PIN", "Один и тот же Wi-Fi или VPN, например Tailscale.")
                StepRow("3", "Управляйте и наблюдайте", "Вкладка УД для экрана, OpenCode для задач агенту.")
            }
            Row(Modifier.fillMaxWidth().padding(top = 18.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Rounded.Security, null, Modifier.size(13.dp), tint = ZColor.Faint)
                Text("Соединение только по вашему PIN", color = ZColor.Faint, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(start = 6.dp))
            }
            Text("ZRemote 0.37 · сборка 37", color = ZColor.Faint, style = MaterialTheme.typography.labelSmall, modifier = Modifier.fillMaxWidth().padding(top = 18.dp, bottom = 8.dp), textAlign = TextAlign.Center)
        }
    }
}

/**
 * Draws one numbered step: the number centred in a 24 dp tinted circle, with title and body
 * stacked to its right. Top alignment keeps the badge level with the title when the body wraps
 * onto more lines.
 */
@Composable
fun StepRow(num: String, title: String, body: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 7.dp), verticalAlignment = Alignment.Top) {
        Box(Modifier.size(24.dp).background(ZColor.AccentSoft, CircleShape), contentAlignment = Alignment.Center) {
            // The explicit fontSize of 11 sp and the bold weight take precedence over the size and
            // weight in labelMedium.
            Text(num, color = ZColor.Accent, fontSize = 11.sp, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
        }
        Column(Modifier.padding(start = 12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(title, color = ZColor.TextSoft, style = MaterialTheme.typography.titleSmall)
            Text(body, color = ZColor.Faint, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * The whole row is the click target. clip comes before clickable, so the ripple stays inside the
 * 12 dp rounded corners; padding comes after, so the touch area includes it.
 */
@Composable
fun SettingsRow(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(horizontal = 4.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description, so screen readers rely on the title and subtitle
        // text.
        Icon(icon, null, Modifier.size(20.dp), tint = ZColor.Accent)
        Column(Modifier.weight(1f).padding(start = 12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(title, color = ZColor.Text, style = MaterialTheme.typography.titleSmall)
            Text(subtitle, color = ZColor.Muted, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * Unlike SettingsRow, only the Switch reacts to taps, and the row has no clickable. The switch is
 * controlled: it moves only if the caller updates checked from onCheckedChange.
 */
@Composable
fun SettingsToggle(icon: ImageVector, title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(20.dp), tint = ZColor.Accent)
        Column(Modifier.weight(1f).padding(start = 12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(title, color = ZColor.Text, style = MaterialTheme.typography.titleSmall)
            Text(subtitle, color = ZColor.Muted, style = MaterialTheme.typography.labelSmall)
        }
        // Only the checked colours are overridden; the unchecked state keeps the Material
        // defaults.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedThumbColor = ZColor.Accent, checkedTrackColor = ZColor.AccentSoft),
        )
    }
}

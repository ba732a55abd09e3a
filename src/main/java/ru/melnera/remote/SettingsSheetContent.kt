/*
 * Builds the settings sheet as one padded column of rows and switches. The connection summary is
 * read straight from settings.prefs during composition. Each navigation row runs its callback and
 * then onClose. Each switch writes the caller-owned MutableState first and then saves the same
 * boolean to prefs, so the caller and the stored value stay in step.
 */
package ru.melnera.remote

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BugReport
import androidx.compose.material.icons.rounded.ContentPaste
import androidx.compose.material.icons.rounded.Fingerprint
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.Storage
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.edit

// Содержимое листа настроек: подключение, сервер обновлений, биометрия,
// мини-режим экрана, синхронизация буфера и журнал ошибок.
@Composable
internal fun ColumnScope.SettingsSheetContent(
    settings: AppSettings,
    onEditConnection: () -> Unit,
    onClose: () -> Unit,
    serverStatus: String,
    onOpenUpdate: () -> Unit,
    onOpenLog: () -> Unit,
    biometricState: MutableState<Boolean>,
    miniState: MutableState<Boolean>,
    clipboardSyncState: MutableState<Boolean>
) {
    Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 26.dp)) {
            Text("Настройки", style = MaterialTheme.typography.titleLarge, color = ZColor.Text)
            Text(
                    "ZRemote 0.37 · сборка 37",
                    modifier = Modifier.padding(top = 2.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = ZColor.Muted)
            Spacer(Modifier.height(16.dp))
            // These reads happen on every recomposition and are not observed, so the summary only
            // changes when something else recomposes the sheet.
            val host = settings.prefs.getString("host", "") ?: ""
            // An absent port key falls back to "8777", and a null result becomes an empty string;
            // for example, with no host, no port and tls false stored, the row shows ":8777 ·
            // открытое".
            val port = settings.prefs.getString("port", "8777") ?: ""
            val tls = settings.prefs.getBoolean("tls", false)
            // Navigation rows call their target before onClose, so the sheet is dismissed only
            // after the next screen has been requested.
            SettingsRow(
                    Icons.Rounded.Link, "Подключение",
                    "$host:$port · ${if (tls) "защищённое" else "открытое"}"
            ) { onEditConnection(); onClose() }
            SettingsRow(Icons.Rounded.Storage, "Сервер обновлений", serverStatus) {
                onOpenUpdate(); onClose()
            }
            SettingsToggle(Icons.Rounded.Fingerprint, "Защита биометрией",
                "Спрашивать отпечаток при запуске", biometricState.value) {
                // The state is set before saving so the switch redraws at once; edit from core-ktx
                // applies the change asynchronously because commit is left at false.
                biometricState.value = it; settings.prefs.edit { putBoolean("biometric", it) }
            }
            SettingsToggle(Icons.Rounded.Storage, "Мини-режим экрана",
                "Скрывать кнопки поверх видео", miniState.value) {
                // The same pattern is used under the key "mini", so this flag survives beyond the
                // MutableState that the caller holds.
                miniState.value = it; settings.prefs.edit { putBoolean("mini", it) }
            }
            SettingsToggle(Icons.Rounded.ContentPaste, "Синхронизация буфера",
                "Копирование между телефоном и ПК", clipboardSyncState.value) {
                clipboardSyncState.value = it
                // This is saved under "clipboardSync"; the key string must match wherever the flag
                // is read back.
                settings.prefs.edit { putBoolean("clipboardSync", it) }
            }
            SettingsRow(Icons.Rounded.BugReport, "Журнал ошибок",
                "События, сбои и диагностика") { onOpenLog(); onClose() }
            Spacer(Modifier.height(14.dp))
            HorizontalDivider(color = ZColor.LineSoft)
            Spacer(Modifier.height(12.dp))
            // This is fixed text only; this function does no certificate checking of its own.
            Text("Соединение защищено отпечатком сертификата компьютера. Если сертификат изменится, приложение откажет подключаться.",
                style = MaterialTheme.typography.labelSmall, color = ZColor.Faint)
          }
}

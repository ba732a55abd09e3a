/*
 * Renders the app's top bar as a composable function object. Its title, subtitle and status colour
 * all follow the current section string, where an empty string means the home screen. It reads
 * connection status from the remote client, session and busy state from the store, and error
 * entries from the log. Bar actions become writes on shared states: back clears the section, and
 * the error and settings buttons raise their dialog flags. While the updater is downloading, a
 * progress strip appears under the bar.
 */
package ru.melnera.remote

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

class RemoteAppTopBar(
    private val remote: RemoteClient,
    private val store: OcStore,
    private val updateReady: Boolean,
    private val updater: Updater,
    private val sectionState: MutableState<String>,
    private val hostState: MutableState<String>,
    private val portState: MutableState<String>,
    private val updateUrl: String,
    private val showUpdateState: MutableState<Boolean>,
    private val showLogState: MutableState<Boolean>,
    private val showSettingsState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Any section value not listed here, including unknown ones, falls through to the
            // smart-home title and subtitle.
            val title = when (sectionState.value) {
                "" -> "ZRemote"
                "opencode" -> "OpenCode"
                "remote" -> "Удалённый доступ"
                "messenger" -> "Мессенджер"
                "tools" -> "Инструменты"
                else -> "Умный дом"
            }
            val subtitle = when (sectionState.value) {
                "" -> if (remote.connected) "Подключено · ${hostState.value}:${portState.value}" else remote.status
                "opencode" -> store.currentSession?.title?.takeIf { it.isNotBlank() } ?: "Нет активной сессии"
                "remote" -> remote.status
                "messenger" -> "Чаты и админка PrivMsg"
                "tools" -> "Файлы, задачи и управление компьютером"
                else -> "Приставка и устройства"
            }
            // In OpenCode the dot shows store activity, warning while busy and success otherwise.
            // In every other section it shows the connection: success when connected, danger when
            // not.
            val dot = if (sectionState.value == "opencode") {
                if (store.busy) ZColor.Warning else ZColor.Success
            } else if (sectionState.value.isEmpty()) {
                if (remote.connected) ZColor.Success else ZColor.Danger
            } else {
                if (remote.connected) ZColor.Success else ZColor.Danger
            }

            // The update action checks updateReady again before offering the update, so a click
            // without a ready update does nothing.
            ZAppBar(
                title = title,
                subtitle = subtitle,
                status = dot,
                showBack = sectionState.value.isNotEmpty(),
                hasUpdate = updateReady,
                hasError = ZLog.entries.any { it.level == LogLevel.ERROR },
                onBackClick = {
                    sectionState.value = ""
                },
                onUpdateClick = {
                    if (updateReady) Updater.offerUpdate(updater, updateUrl, showUpdateState)
                },
                onErrorsClick = { showLogState.value = true },
                onSettingsClick = { showSettingsState.value = true },
            )
            if (updater.state is UpdateState.Downloading) UpdateProgressStrip(updater = updater)
        }
    }
}

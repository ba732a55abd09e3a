/*
 * Builds the start menu. MenuScreen turns the current state of the remote client and the OpenCode
 * store into six MenuEntry cards, and MenuCard draws each one as a clickable row. Status text and
 * colours are recomputed from client.connected, fps and status and from the store's busy, phase
 * and current session whenever MenuScreen recomposes. A tap reports only the entry's id through
 * onOpen, and what opens is left to the caller.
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
import androidx.compose.material.icons.rounded.Chat
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.DesktopWindows
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.MonitorHeart
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Карточка раздела со словесным статусом и цветной иконкой. */
@Composable
fun MenuCard(entry: MenuEntry, onClick: () -> Unit) {
    // One shape is shared by clip and border, so the gradient fill, the outline and the ripple all
    // follow the same 20dp corners.
    val shape = RoundedCornerShape(20.dp)
    // Modifier order matters here. clip comes before background and clickable, so the fill and the
    // ripple are cut to the rounded shape. padding comes last, so the whole card, padding
    // included, is the tap target. In the gradient, the two Surface stops keep the 14% accent tint
    // to the first half of the diagonal.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(
                Brush.linearGradient(
                    listOf(entry.accent.copy(alpha = 0.14f), ZColor.Surface, ZColor.Surface)
                )
            )
            .border(1.dp, ZColor.LineSoft, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon tile uses the accent at 16% for the fill and 32% for the outline, so the edge
        // reads stronger than the fill.
        Box(
            Modifier.size(52.dp)
                .background(entry.accent.copy(alpha = 0.16f), RoundedCornerShape(16.dp))
                .border(1.dp, entry.accent.copy(alpha = 0.32f), RoundedCornerShape(16.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // The content description is null because the title beside the icon already names the
            // card.
            Icon(entry.icon, null, Modifier.size(26.dp), tint = entry.accent)
        }
        // weight(1f) gives the text column all the width left after the 52dp tile and the 22dp
        // chevron. Long titles and subtitles are then cut by maxLines instead of pushing the
        // chevron off the row.
        Column(Modifier.weight(1f).padding(horizontal = 14.dp)) {
            Text(entry.title, color = ZColor.Text, style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold, maxLines = 1)
            Text(entry.subtitle, color = ZColor.Muted, style = MaterialTheme.typography.labelSmall,
                maxLines = 2)
            // The status line is a 6dp dot in statusColor followed by the status text, kept to a
            // single line.
            Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(6.dp).background(entry.statusColor, CircleShape))
                Spacer(Modifier.width(6.dp))
                Text(entry.status, color = ZColor.TextSoft, style = MaterialTheme.typography.labelSmall,
                    maxLines = 1)
            }
        }
        Icon(Icons.Rounded.ChevronRight, "Открыть", Modifier.size(22.dp), tint = ZColor.Faint)
    }
}

/** Стартовое меню: список разделов. Выбор раздела передаётся в onOpen. */
@Composable
fun MenuScreen(client: RemoteClient, store: OcStore, onOpen: (String) -> Unit) {
    // The list is rebuilt on every recomposition and holds no remembered state. For the remote
    // entry, toInt drops any fractional part of fps, and only the bare status is shown while
    // disconnected, with a Danger dot.
    val entries = listOf(
        MenuEntry(
            "remote", "Удалённый доступ", "Экран, мышь, клавиатура и зум",
            Icons.Rounded.DesktopWindows, ZColor.Accent,
            if (client.connected) "${client.fps.toInt()} fps · ${client.status}" else client.status,
            if (client.connected) ZColor.Success else ZColor.Danger,
        ),
        MenuEntry(
            "opencode", "OpenCode", "Задачи агенту и наблюдение за работой",
            Icons.Rounded.Chat, ZColor.Sky,
            when {
                // Busy takes precedence over a session: the phase is shown, or "работает" when the
                // phase is blank, and the dot is Warning only in this case.
                store.busy -> store.phase.ifBlank { "работает" }
                // With a session but not busy, the session's title is shown. It becomes an empty
                // string when the title is null.
                store.currentSession != null -> store.currentSession?.title.orEmpty()
                else -> "нет активной сессии"
            },
            if (store.busy) ZColor.Warning else ZColor.Success,
        ),
        MenuEntry(
            "messenger", "Мессенджер", "Чаты, код приглашения и админка",
            Icons.Rounded.Forum, Color(0xFF8B7CFF),
            "PrivMsg", ZColor.Muted,
        ),
        MenuEntry(
            "tools", "Инструменты", "Файлы, задачи и управление компьютером",
            Icons.Rounded.Folder, ZColor.Sand,
            "файлы · канбан · питание · буфер", ZColor.Muted,
        ),
        MenuEntry(
            "home", "Умный дом", "Приставка, громкость и перезагрузка",
            Icons.Rounded.Home, Color(0xFFB69CFF),
            "SberBox", ZColor.Muted,
        ),
        MenuEntry(
            "services", "Состояние систем", "Агент, OpenCode, обновления и устройства",
            Icons.Rounded.MonitorHeart, ZColor.Success,
            if (client.connected) "всё на связи" else "агент недоступен",
            if (client.connected) ZColor.Success else ZColor.Danger,
        ),
    )
    // verticalScroll comes before padding, so the padding scrolls with the content. spacedBy puts
    // 10dp between the header, each card, the spacer and the footer.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Разделы", color = ZColor.Muted, style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.padding(start = 4.dp, bottom = 2.dp))
        for (e in entries) {
            // remember, keyed on onOpen and the entry, keeps one lambda per card across
            // recompositions, so clickable is not handed a new callback each time. Because
            // MenuEntry is a data class, an entry with equal fields counts as the same key.
            MenuCard(e, remember(onOpen, e) { { onOpen(e.id) } })
        }
        // Together with the 10dp spacing on both sides, this spacer leaves a 26dp gap between the
        // last card and the footer.
        Spacer(Modifier.height(6.dp))
        Text("Один раз настроенное подключение работает для всех разделов",
            color = ZColor.Faint, style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 6.dp))
    }
}

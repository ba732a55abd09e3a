/*
 * Builds the remote-screen tab: a black area that shows the computer's video, or a placeholder
 * while no picture is available, with overlay controls stacked on top. ScreenTab reads stream
 * state (mode, size, frame, connection, metrics) from RemoteClient on every recomposition and uses
 * it to choose between VideoCanvas and ConnectingState. User actions go back to the client as
 * calls such as refreshStream, retryVideo and setQuality. Three remembered flags open
 * the windows sheet, the keyboard dialog and the quality sheet, and each one's onDismiss resets
 * its flag. Files dropped on the tab are uploaded through AgentApi, and the returned text appears
 * as a centred banner.
 */
package ru.melnera.remote

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.draganddrop.dragAndDropTarget
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.rounded.DesktopWindows
import androidx.compose.material.icons.rounded.Fullscreen
import androidx.compose.material.icons.rounded.FullscreenExit
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.DragAndDropTarget
import androidx.compose.ui.draganddrop.toAndroidDragEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * QualitySheet lists these entries in this order. Each entry's fps and h264 flag go unchanged to
 * client.setQuality, so the JPEG entry also sends 15 as its frame rate.
 */
val qualityOptions = listOf(
    QualityOption("120 fps", "Плавно, оптимально для игр", 120, h264 = true),
    QualityOption("144 fps", "Максимум, выше нагрузка на сеть", 144, h264 = true),
    QualityOption("60 fps", "Баланс качества и трафика", 60, h264 = true),
    QualityOption("30 fps", "Экономия трафика", 30, h264 = true),
    QualityOption("JPEG", "Совместимость, если H.264 не работает", 15, h264 = false),
)

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ScreenTab(
    client: RemoteClient,
    address: String,
    api: AgentApi?,
    miniMode: Boolean,
    onToggleMiniMode: () -> Unit,
    onEditConnection: () -> Unit,
) {
    // These flags live only in this composition. Setting one to true makes the matching sheet or
    // dialog appear below the Column, and its dismiss callback sets it back to false.
    var showKeyboard by remember { mutableStateOf(false) }
    var showQuality by remember { mutableStateOf(false) }
    var showWindows by remember { mutableStateOf(false) }
    // Holds the text returned by the last upload. Null hides the centred banner.
    val clipboardNoticeState = remember { mutableStateOf<String?>(null) }
    val clipboardNotice by clipboardNoticeState
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Файлы, брошенные на экран, передаются на компьютер; результат показывается плашкой.
    val dropTarget = remember { ScreenTabDropTarget(api, scope, context, clipboardNoticeState) }
    // The flag is true only when videoMode equals "h264". It decides both readyToShow and how
    // VideoCanvas is driven.
    val isHevcMode = client.videoMode == "h264"
    val frame = client.frame
    val videoWidth = client.videoWidth
    val videoHeight = client.videoHeight

    // Видео показывается, когда известен размер и есть кадр (или идёт H.264-поток).
    val readyToShow = videoWidth > 0 && videoHeight > 0 && (isHevcMode || frame != null)

    Column(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .dragAndDropTarget(shouldStartDragAndDrop = { true }, target = dropTarget),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives this Box all the height left over after KeyBar. Children declared later
        // inside it are drawn over earlier ones, so the video comes first and the overlays follow.
        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            if (readyToShow) {
                VideoCanvas(client, isHevcMode, videoWidth, videoHeight)
            } else {
                ConnectingState(
                    connected = client.connected,
                    status = client.status,
                    notice = client.videoNotice,
                    onRetry = { client.retryVideo() },
                    onEdit = onEditConnection,
                )
            }

            // Статус соединения с метриками потока (fps, задержка, пропускная способность).
            if (!miniMode) {
                Row(
                    Modifier
                        .align(Alignment.TopStart)
                        .padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Metrics appear only once client.videoReady is true. Before that, the pill
                    // gets null as its metadata.
                    val meta = if (client.videoReady) {
                        // A latency of 0 or less is treated as unknown and left out of the label.
                        val rttLabel = if (client.latencyMs > 0) " · ${client.latencyMs} мс" else ""
                        // Throughput of 0.1 or less is left out. Otherwise it is rounded to whole
                        // units, so 12.6 becomes " · 13 Мбит/с". A full label could read "59 fps ·
                        // 35 мс · 13 Мбит/с", where fps.toInt() truncates 59.8 to 59.
                        val throughputLabel = if (client.throughputMbps > 0.1f) " · %.0f Мбит/с".format(client.throughputMbps) else ""
                        "${client.fps.toInt()} fps$rttLabel$throughputLabel"
                    } else {
                        null
                    }
                    ZStatusPill(
                        address,
                        if (client.connected) ZColor.Success else ZColor.Danger,
                        meta,
                        onEditConnection,
                        null,
                    )
                }
            }

            Row(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // In mini mode only the toggle button stays. The status pill, refresh, windows,
                // quality chip, keyboard button and KeyBar are all hidden.
                if (!miniMode) {
                    OverlayIcon(Icons.Rounded.Refresh, { client.refreshStream() }, "Обновить поток")
                    // The windows button needs an api, the same condition that guards WindowsSheet
                    // below.
                    if (api != null) OverlayIcon(Icons.Rounded.DesktopWindows, { showWindows = true }, "Окна компьютера")
                }
                OverlayIcon(
                    if (miniMode) Icons.Rounded.Fullscreen else Icons.Rounded.FullscreenExit,
                    onToggleMiniMode,
                    if (miniMode) "Выйти из мини-режима" else "Мини-режим",
                )
            }

            // Соединение потеряно, но последний кадр ещё на экране.
            if (!client.connected && readyToShow) {
                Box(
                    Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = 12.dp)
                        .background(Color.Black.copy(alpha = 0.65f), RoundedCornerShape(50))
                        .padding(horizontal = 14.dp, vertical = 7.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(
                            Modifier
                                .size(12.dp),
                            color = ZColor.Accent,
                            strokeWidth = 1.5.dp,
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(client.status, style = MaterialTheme.typography.labelSmall, color = ZColor.Text)
                    }
                }
            }

            if (clipboardNotice != null) {
                Box(
                    Modifier
                        .align(Alignment.Center)
                        .background(Color.Black.copy(alpha = 0.72f), RoundedCornerShape(50))
                        .padding(horizontal = 16.dp, vertical = 9.dp),
                ) {
                    // The `?: ""` is needed because a delegated `by` state property cannot be
                    // smart-cast after the null check above.
                    Text(clipboardNotice ?: "", style = MaterialTheme.typography.labelMedium, color = ZColor.Text)
                }
            }

            if (!miniMode) {
                Row(
                    Modifier
                        .align(Alignment.BottomStart)
                        .padding(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // This checks the same "h264" condition as isHevcMode. It shows the requested
                    // targetFps, such as "60 fps", rather than the measured rate in the status
                    // pill.
                    val qualityLabel = if (client.videoMode == "h264") "${client.targetFps} fps" else "JPEG"
                    // The dot on the chip follows client.videoReady. The chip stays clickable
                    // either way.
                    QualityChip(qualityLabel, client.videoReady) { showQuality = true }
                }
            }

            if (!miniMode) {
                Box(
                    Modifier
                        .align(Alignment.BottomEnd)
                        .padding(10.dp),
                ) {
                    Surface(
                        Modifier
                            .size(52.dp)
                            .clickable { showKeyboard = true },
                        shape = CircleShape,
                        color = ZColor.Accent,
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Icon(Icons.Filled.Keyboard, contentDescription = "Клавиатура", Modifier.size(24.dp), tint = Color(0xFF04211E))
                        }
                    }
                }
            }
        }

        if (!miniMode) {
            KeyBar(client)
        }
    }

    // The api check also lets the compiler treat api as non-null for WindowsSheet, since it is a
    // read-only parameter.
    if (showWindows && api != null) {
        WindowsSheet(api) { showWindows = false }
    }
    if (showKeyboard) {
        KeyboardSheet(client) { showKeyboard = false }
    }
    if (showQuality) {
        QualitySheet(client) { showQuality = false }
    }
}

// Заглушка на месте видео: ожидание первого кадра или отсутствие соединения.
// notice — пояснение от компьютера о состоянии видеопотока.
@Composable
fun ConnectingState(
    connected: Boolean,
    status: String,
    notice: String?,
    onRetry: () -> Unit,
    onEdit: () -> Unit,
) {
    // There are two layouts. When connected, it shows a spinner with retry and edit actions. When
    // not connected, it shows an icon, client.status and a single edit button.
    Column(
        Modifier
            .fillMaxSize()
            .padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (connected) {
            CircularProgressIndicator(Modifier.size(30.dp), color = ZColor.Accent, strokeWidth = 2.dp)
            Text(
                "Подключаю изображение",
                Modifier.padding(top = 18.dp),
                color = ZColor.Text,
                style = MaterialTheme.typography.titleMedium,
            )
            // A null notice falls back to a generic waiting message.
            Text(
                notice ?: "Запрашиваю видеопоток у компьютера",
                color = ZColor.Muted,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(18.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onRetry) { Text("Повторить") }
                TextButton(onClick = onEdit) { Text("Изменить адрес") }
            }
        } else {
            Box(
                Modifier
                    .size(64.dp)
                    .background(ZColor.SurfaceAlt, RoundedCornerShape(20.dp))
                    .border(1.dp, ZColor.LineSoft, RoundedCornerShape(20.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Rounded.DesktopWindows, contentDescription = null, modifier = Modifier.size(26.dp), tint = ZColor.Muted)
            }
            Text(
                "Нет соединения",
                Modifier.padding(top = 16.dp),
                color = ZColor.Text,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(status, color = ZColor.Muted, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(16.dp))
            // Both branches offer "Изменить адрес" through the same onEdit callback. Only the
            // connected branch offers a retry.
            ZPrimaryButton(
                "Изменить адрес",
                Icons.Rounded.Refresh,
                modifier = Modifier.fillMaxWidth(0.65f),
                onClick = onEdit,
            )
        }
    }
}

/**
 * Typed text is sent as one batch on "Отправить", and the field is then cleared so the dialog
 * stays open for the next entry. The dialog's text state is remembered only while it is shown, so
 * closing it discards any unsent input.
 */
@Composable
fun KeyboardSheet(client: RemoteClient, onDismiss: () -> Unit) {
    val text = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { KeyboardSheetContent(client, text)() },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Закрыть") } },
        title = { Text("Клавиатура", color = ZColor.Text, style = MaterialTheme.typography.titleMedium) },
        text = { KeyboardSheetContent(text, client)() },
        containerColor = ZColor.Surface,
    )
}

@Composable
fun OverlayIcon(icon: ImageVector, onClick: () -> Unit, contentDescription: String) {
    // A semi-transparent circle behind the IconButton keeps the white icon readable over any video
    // content.
    Surface(
        Modifier.size(38.dp),
        shape = CircleShape,
        color = Color.Black.copy(alpha = 0.55f),
    ) {
        IconButton(onClick = onClick) {
            Icon(icon, contentDescription = contentDescription, tint = Color.White, modifier = Modifier.size(20.dp))
        }
    }
}

@Composable
fun QualityChip(label: String, active: Boolean, onClick: () -> Unit) {
    // The chip is the only clickable area. The whole pill, dot included, opens the quality sheet.
    Surface(
        Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(50),
        color = Color.Black.copy(alpha = 0.55f),
    ) {
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(7.dp)
                    .background(if (active) ZColor.Success else ZColor.Muted, CircleShape),
            )
            Spacer(Modifier.width(6.dp))
            Text(label, color = ZColor.Text, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * Opens fully expanded because partial expansion is skipped. Choosing an entry applies it right
 * away and closes the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QualitySheet(client: RemoteClient, onDismiss: () -> Unit) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = ZColor.Surface,
    ) {
        Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
            qualityOptions.forEach { option ->
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clickable {
                            // The sheet calls setQuality before onDismiss. It shows no
                            // confirmation, and any result of the change comes back through the
                            // client's state.
                            client.setQuality(option.fps, option.h264)
                            onDismiss()
                        }
                        .padding(vertical = 10.dp),
                ) {
                    Text(option.label, color = ZColor.Text, style = MaterialTheme.typography.titleSmall)
                    Text(option.description, color = ZColor.Muted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * The small horizontal padding and fixed 11 sp font, which overrides the style's size, let short
 * labels fit in narrow, equal-width key buttons.
 */
@Composable
fun KeyButton(text: String, modifier: Modifier, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(40.dp),
        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp),
    ) { Text(text, color = ZColor.Text, style = MaterialTheme.typography.labelSmall, fontSize = 11.sp, fontWeight = FontWeight.SemiBold) }
}

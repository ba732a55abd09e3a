/*
 * Runs an endless loop that posts a notification when the client is disconnected while the app is
 * in the background and host and pin are saved. lastShown is shared by every call in the process,
 * so several or restarted loops still keep one five-minute window. Each alert reuses id 1001 and
 * replaces an earlier one.
 */
package ru.melnera.remote

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.compose.runtime.MutableState
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import kotlinx.coroutines.delay

// время последнего показа уведомления, общее для всех запусков проверки
private var lastShown = 0L

// уведомление о потере связи: проверка раз в 5 сек, только в фоне и при заданных host/pin, не чаще раза в 5 минут
suspend fun connectionAlert(remote: RemoteClient, settings: AppSettings, context: Context, foreground: MutableState<Boolean>) {
    while (true) {
        delay(5000L)
        val host = settings.prefs.getString("host", "").orEmpty()
        val pin = settings.prefs.getString("pin", "").orEmpty()
        // Host and pin are re-read from prefs each round, so saving them later turns alerts on
        // without restarting the loop.
        if (foreground.value || remote.connected || host.isBlank() || pin.isBlank()) continue
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) continue
        val now = System.currentTimeMillis()
        // 300000 ms is five minutes: after a show at 0, the checks from 5 s through 295 s skip,
        // and the one at 300 s may show again.
        if (now - lastShown < 300000L) continue
        // The time is stamped before posting, so a failed notify still starts the quiet window.
        lastShown = now
        // создаём канал оповещений, если его ещё нет
        context.getSystemService(NotificationManager::class.java)?.let { nm ->
            if (nm.getNotificationChannel("zremote-alerts") == null) {
                nm.createNotificationChannel(NotificationChannel("zremote-alerts", "Состояние подключения", NotificationManager.IMPORTANCE_DEFAULT).apply {
                    description = "Потеря связи с компьютером"; enableVibration(false) }) }
        }
        val notification = NotificationCompat.Builder(context, "zremote-alerts")
            .setSmallIcon(R.mipmap.ic_launcher).setContentTitle("ZRemote")
            .setContentText("Связь с компьютером потеряна").setOngoing(false).setAutoCancel(true).build()
        runCatching {
            context.getSystemService(NotificationManager::class.java)
                ?.notify(1001, notification)
        }.onFailure { e -> ZLog.warn("alert", "Не удалось показать уведомление", e) }
    }
}

/*
 * Carries a TV box's state (connection, volume, foreground app, device name, battery) and maps
 * known TV app package names to the titles shown for them.
 */
package ru.melnera.remote

data class BoxStatus(
    val connected: Boolean,
    val volume: Int,
    val foreground: String?,
    val deviceName: String?,
    val battery: Int,
)

/** Названия TV-приложений по пакету. */
val appNames = mapOf(
    "ru.rt.video.app.tv" to "Wink",
    "ru.sberdevices.starlauncher" to "Главный экран",
    "ru.sberdevices.tv" to "Сбер ТВ",
    "com.vk.tv" to "VK Видео",
    "ru.sberdevices.music" to "СберЗвук",
    "one.premier.sbertv" to "PREMIER",
    "ru.mts.mtstv" to "МТС ТВ",
    "ru.sberdevices.videos" to "Видео",
    "com.android.htmlviewer" to "Просмотр файлов",
)

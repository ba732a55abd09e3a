package ru.melnera.remote

import kotlinx.coroutines.delay

internal suspend fun updateCheckLoop(url: String, updater: Updater) {
    if (url.isBlank()) return
    // Повторные проверки через 2с, 8с и 25с, пока одна из них не пройдёт
    for (d in listOf(2_000L, 8_000L, 25_000L)) {
        delay(d)
        // Retries stop after the first successful check.
        if (updater.lastCheckSucceeded) break
        updater.checkCloud(url, silent = true)
    }
    // Runs until the coroutine is cancelled.
    while (true) { delay(15 * 60_000L); updater.checkCloud(url, silent = true) }
}

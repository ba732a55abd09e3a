package ru.melnera.remote

import kotlinx.coroutines.delay

/** Периодически обновляет кошелёк (раз в минуту). */
internal suspend fun fundsRefreshLoop(store: OcStore) {
    // The first refresh comes only after a full minute, and the loop runs until its coroutine is
    // cancelled.
    while (true) { delay(60_000); store.refreshFunds() }
}

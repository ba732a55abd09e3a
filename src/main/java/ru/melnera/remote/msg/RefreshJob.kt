/*
 * Fetches sync data on the IO dispatcher and applies it; an applySync failure also reaches the
 * catch below.
 */
package ru.melnera.remote.msg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MsgStore.refreshJob() {
    try {
        val r = withContext(Dispatchers.IO) { refreshSyncCall() }
        applySync(r)
    } catch (e: Exception) {
        // 410 — ошибку не показываем
        if (e !is MsgException || e.status != 410) error = e.message
    }
}

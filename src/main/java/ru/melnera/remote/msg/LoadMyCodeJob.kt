/*
 * Loads the invite code on the IO dispatcher into myCode, storing null on any failure.
 */
package ru.melnera.remote.msg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MsgStore.loadMyCodeJob() {
    myCode = runCatching { withContext(Dispatchers.IO) { loadMyCodeFetch() } }.getOrNull()
}

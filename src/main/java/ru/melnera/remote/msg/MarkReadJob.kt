/*
 * Moves the mark-read request onto the IO dispatcher so the caller is not blocked.
 */
package ru.melnera.remote.msg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MsgStore.markReadJob(dialogId: Long) {
    withContext(Dispatchers.IO) { markReadCall(dialogId) }
}

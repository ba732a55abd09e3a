package ru.melnera.remote.msg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Revoke an invite on the server, then mirror it locally. */
suspend fun MsgStore.revokeInvite(code: String) {
    try {
        // The local list changes only after the server call returns, so a failed revoke leaves the
        // invite unrevoked here too.
        withContext(Dispatchers.IO) { revokeInviteCall(code) }
        val idx = invites.indexOfFirst { it.code == code }
        if (idx >= 0) invites[idx] = invites[idx].copy(revoked = true)
    } catch (e: Exception) {
        error = e.message
    }
}

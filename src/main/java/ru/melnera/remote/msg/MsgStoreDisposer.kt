/*
 * Compose effect cleanup: kind 0 clears the active dialog, and any other kind stops the store's
 * socket, if any, and clears it.
 */
package ru.melnera.remote.msg

import androidx.compose.runtime.DisposableEffectResult

internal class MsgStoreDisposer(
    private val store: MsgStore,
    private val kind: Int,
) : DisposableEffectResult {
    override fun dispose() {
        when (kind) {
            0 -> store.activeDialog = null
            else -> {
                store.socket?.stop()
                store.socket = null
            }
        }
    }
}

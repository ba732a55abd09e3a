/*
 * Re-runs one of five msg composables with the store and changed flags captured at construction;
 * kind picks the composable, and every branch passes the same updateChangedFlags(changed or 1)
 * value.
 */
package ru.melnera.remote.msg

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

private class MsgScreenRestartLambda(
    private val store: MsgStore,
    private val changed: Int,
    private val kind: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * p1 is the composer to draw into; p2 is ignored, and the stored changed value is used
     * instead.
     */
    override fun invoke(p1: Composer, p2: Int) {
        // Kind 0 is login, 1 is invites, 2 is overview and 3 is users. Any other value shows
        // MyCodeRow.
        when (kind) {
            0 -> { MsgLogin(store, p1, updateChangedFlags(changed or 1)) }
            1 -> { AdminInvites(store, p1, updateChangedFlags(changed or 1)) }
            2 -> { AdminOverview(store, p1, updateChangedFlags(changed or 1)) }
            3 -> { AdminUsers(store, p1, updateChangedFlags(changed or 1)) }
            else -> { MyCodeRow(store, p1, updateChangedFlags(changed or 1)) }
        }
    }
}

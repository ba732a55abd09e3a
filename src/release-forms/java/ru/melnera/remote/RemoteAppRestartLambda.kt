/*
 * Every classId branch makes the same call. It ORs 1 into the captured changed flags, passes the
 * result through Updater.updateChangedFlags, then calls RemoteApp on the given composer with the
 * captured payload and callbacks. For example, changed = 6 becomes 7 before the update. p2 is
 * never read, so only the composer in p1 matters.
 */
package ru.melnera.remote

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import kotlin.collections.CollectionsKt__CollectionsKt
import kotlin.jvm.internal.Lambda

// Restarts the RemoteApp composable with the captured arguments.
class RemoteAppRestartLambda(
    val incoming: PairingPayload?,
    val onIncomingHandled: Function0<Any?>,
    val requestBiometric: Function1<Any?, Any?>,
    val changed: Int,
    // Selects which of the merged lambda bodies runs.
    val classId: Int,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // p1 must be a ComposerImpl, or the cast throws before any branch runs.
        val composer = p1 as ComposerImpl
        when (classId) {
            0 -> {
                // The lowest bit is set before the update, so a captured changed of 0 reaches
                // Updater.updateChangedFlags as 1.
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val function = requestBiometric
                CollectionsKt__CollectionsKt.RemoteApp(incoming, onIncomingHandled, function, composer,
                    updateChangedFlags)
                return Unit
            }
            1 -> {
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val function = requestBiometric
                CollectionsKt__CollectionsKt.RemoteApp(incoming, onIncomingHandled, function, composer,
                    updateChangedFlags)
                return Unit
            }
            2 -> {
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val function = requestBiometric
                CollectionsKt__CollectionsKt.RemoteApp(incoming, onIncomingHandled, function, composer,
                    updateChangedFlags)
                return Unit
            }
            3 -> {
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val function = requestBiometric
                CollectionsKt__CollectionsKt.RemoteApp(incoming, onIncomingHandled, function, composer,
                    updateChangedFlags)
                return Unit
            }
            else -> {
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                val function = requestBiometric
                CollectionsKt__CollectionsKt.RemoteApp(incoming, onIncomingHandled, function, composer,
                    updateChangedFlags)
                return Unit
            }
        }
    }
}

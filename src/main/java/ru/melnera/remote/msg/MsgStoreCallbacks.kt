/*
 * Dispatches one shared callback by classId: 0 hands a socket JSON event to the store, 1 records
 * connection state, 2 emits admin user rows into a lazy list, and any other value registers a
 * dispose effect that stops the store. The arg must have the type its branch casts to, or the cast
 * throws.
 */
package ru.melnera.remote.msg

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.DisposableEffectScope
import org.json.JSONObject

/** Shared callback for the store: socket events, connection state, the admin user list
 *  and the chat screen's dispose effects, picked by [classId]. */
class MsgStoreCallbacks(
    private val store: MsgStore,
    private val classId: Int
) : (Any?) -> Any {
    override fun invoke(arg: Any?): Any {
        when (classId) {
            0 -> {
                store.handle(arg as JSONObject)
                return Unit
            }
            1 -> {
                val online = arg as Boolean
                store.connected = online
                // Reload everything once the connection comes back
                if (online) {
                    // A reconnect reloads store data. Going offline only clears the flag.
                    store.refresh()
                }
                return Unit
            }
            2 -> {
                val content = arg as LazyListScope
                val users = store.users
                // Rows are keyed by user id, so Compose can keep each row's state when the list
                // changes. Lazy lists need these keys to be unique.
                content.items(users, key = { it.id }) { user ->
                    AdminUserRow(user, store)
                }
                return Unit
            }
            3 -> {
                val scope = arg as DisposableEffectScope
                // With no token, the store is not started, but the dispose below still calls stop.
                if (store.token != null) {
                    store.start()
                }
                return scope.onDispose { store.stop() }
            }
            else -> {
                // Any other id, including negative ones, only stops the store on dispose.
                val scope = arg as DisposableEffectScope
                return scope.onDispose { store.stop() }
            }
        }
    }
}

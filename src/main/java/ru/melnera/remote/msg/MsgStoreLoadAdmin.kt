/*
 * Loads the admin dashboard with four GET requests, each run one after another on the IO
 * dispatcher and parsed into model objects. The store's overview, dialog, invite and user lists
 * are replaced only after all four succeed. Any exception stops the remaining steps, leaves the
 * earlier state as it was and puts its message in error.
 */
package ru.melnera.remote.msg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun MsgStore.loadAdmin() {
    try {
        val stats = withContext(Dispatchers.IO) {
            val o = api.call("GET", "/admin/overview")
            // A missing storage object becomes an empty one, so used, count and quota all read as
            // 0.
            val s = o.optJSONObject("storage") ?: JSONObject()
            MsgOverview(
                storage = MsgStorage(s.optLong("used"), s.optLong("count"), s.optLong("quota")),
                users = o.optInt("users"),
                dialogs = o.optInt("dialogs"),
                wipedDialogs = o.optInt("wiped_dialogs"),
                messages = o.optInt("messages"),
                archivedMessages = o.optInt("archived_messages"),
            )
        }
        val dialogList = withContext(Dispatchers.IO) {
            // Wiped dialogs are included. Missing participants become a default MsgUser, active
            // defaults to true and epoch to 1, and a null wiped_at stays null instead of reading
            // as 0.
            MsgApi.list(api.call("GET", "/admin/dialogs?include_wiped=1"), "dialogs")
                .map { d ->
                    MsgAdminDialog(
                        d.optLong("id"),
                        d.optJSONObject("a")?.toUser() ?: MsgUser(),
                        d.optJSONObject("b")?.toUser() ?: MsgUser(),
                        d.optBoolean("active", true),
                        d.optInt("epoch", 1),
                        d.optLong("created_at"),
                        if (d.isNull("wiped_at")) null else d.optLong("wiped_at"),
                        d.optInt("messages"),
                        d.optJSONObject("last_message")?.toMessage()
                    )
                }
        }
        val inviteList = withContext(Dispatchers.IO) {
            MsgApi.list(api.call("GET", "/admin/invites"), "invites").map { it.toInvite() }
        }
        val userList = withContext(Dispatchers.IO) {
            MsgApi.list(api.call("GET", "/admin/users"), "users").map { it.toUser() }
        }
        overview = stats
        adminDialogs.clear(); adminDialogs.addAll(dialogList)
        invites.clear(); invites.addAll(inviteList)
        users.clear(); users.addAll(userList)
    } catch (e: Exception) { error = e.message }
}

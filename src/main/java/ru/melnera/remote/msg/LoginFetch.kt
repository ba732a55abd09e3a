/*
 * Sends an unauthenticated login with trimmed login and untrimmed password, then returns the token
 * paired with the parsed user.
 */
package ru.melnera.remote.msg

import org.json.JSONObject

internal suspend fun MsgStore.loginFetch(login: String, password: String): Pair<String, MsgUser> {
    val r = api.call(
        "POST",
        "/api/login",
        JSONObject().put("login", login.trim()).put("password", password),
        authorized = false,
    )
    // A response without a user object fails with status 500, while a missing token only yields an
    // empty string.
    val user = r.optJSONObject("user")?.toUser()
        ?: throw MsgException("нет пользователя", 500)
    return r.optString("token") to user
}

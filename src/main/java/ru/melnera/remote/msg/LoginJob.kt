/*
 * Logs in on the IO dispatcher, then saves the token to prefs, sets token and me, and calls start.
 */
package ru.melnera.remote.msg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MsgStore.loginJob(login: String, password: String) {
    try {
        val (newToken, user) = withContext(Dispatchers.IO) { loginFetch(login, password) }
        api.prefs.edit().putString("token", newToken).apply()
        token = newToken
        me = user
        start()
    } catch (e: Exception) {
        error = e.message ?: "не удалось войти"
    } finally {
        busy = false
    }
}

/*
 * Asks the agent to reboot the box on the IO dispatcher, then, back on the caller's context, logs
 * the outcome and shows a long toast saying whether the command was accepted.
 */
package ru.melnera.remote

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun smartHomeReboot(api: AgentApi, context: Context) {
    val accepted = withContext(Dispatchers.IO) { api.boxReboot() }
    ZLog.info("box", if (accepted) "Команда перезагрузки отправлена" else "Перезагрузка не удалась")
    Toast.makeText(
        context,
        if (accepted) "Приставка перезагружается" else "Не удалось отправить команду",
        Toast.LENGTH_LONG,
    ).show()
}

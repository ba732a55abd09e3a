package ru.melnera.remote

import androidx.compose.runtime.MutableState

/** Сохраняет хост, порт и ключ; пустой порт заменяется на 8777. */
class SaveConnectionSettings(
    private val settings: AppSettings,
    private val host: MutableState<String>,
    private val port: MutableState<String>,
    private val token: MutableState<String>,
    private val remoteConfigured: MutableState<Boolean>,
) : (String, String, String) -> Unit {
    /**
     * Arguments are host, port and key, in that order; AppSettings.save stores a blank port as
     * 8777.
     */
    override fun invoke(h: String, p: String, k: String) {
        settings.save(h, p, k)
        host.value = h
        port.value = if (p.isBlank()) "8777" else p
        token.value = k
        // Any save clears the configured flag, even if nothing changed.
        remoteConfigured.value = false
    }
}

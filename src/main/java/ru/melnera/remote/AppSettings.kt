package ru.melnera.remote

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

// Настройки подключения (host/port/pin). Извне приходят строкой;
// здесь держим в SharedPreferences.
class AppSettings(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("remote", Context.MODE_PRIVATE)

    fun save(host: String, port: String, pin: String) {
        prefs.edit {
            putString("host", host)
            // A blank port is stored as 8777; host and pin are stored as given.
            putString("port", port.ifBlank { "8777" })
            putString("pin", pin)
        }
    }

    /** Mini mode of the remote screen (pref `mini`, the settings sheet's toggle). */
    var screenEnabled: Boolean
        get() = prefs.getBoolean("mini", false)
        set(value) = prefs.edit { putBoolean("mini", value) }

    /** Применить параметры сопряжения и запомнить их. */
    fun apply(payload: PairingPayload) {
        prefs.edit {
            putString("host", payload.host)
            putString("port", payload.port.toString())
            putString("pin", payload.pin)
            putBoolean("tls", payload.tls)
            // A null fingerprint is stored as an empty string rather than left out.
            putString("fp", payload.fingerprint ?: "")
        }
    }
}

/*
 * Hosts the Compose UI and passes it pairing parameters parsed from the intent's data URI, plus a
 * biometric check callback. `incomingPair` is observable state, so a pairing payload that arrives
 * via `onNewIntent` recomposes the running UI. `RemoteApp` clears the payload through the supplied
 * lambda. The activity registers itself as `Pickers.host` while alive. It forwards
 * `onActivityResult` to the one-shot `Pickers.pending` callback.
 */
package ru.melnera.remote

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import ru.melnera.remote.PairingPayload.Companion.fromUri

/**
 * Хост Compose-интерфейса. [incomingPair] хранит параметры подключения,
 * полученные из intent (QR/deeplink) при запуске или в [onNewIntent].
 */
class MainActivity : FragmentActivity() {

    /**
     * `neverEqualPolicy` makes every assignment trigger recomposition, even one equal to the
     * current value, so rescanning the same QR delivers it again.
     */
    private var incomingPair by mutableStateOf<PairingPayload?>(null, neverEqualPolicy())

    /**
     * Запрашивает биометрию или учётные данные устройства; итог передаётся в [onResult].
     * Если проверка на устройстве недоступна, сразу отдаёт true.
     */
    private fun requestBiometric(onResult: (Boolean) -> Unit) {
        val canAuthenticate = BiometricManager.from(this).canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.DEVICE_CREDENTIAL
        )
        if (canAuthenticate != BiometricManager.BIOMETRIC_SUCCESS) {
            ZLog.warn("security", "Биометрия недоступна: код $canAuthenticate")
            onResult(true)   // проверить нечем — пропускаем
            return
        }
        val executor = ContextCompat.getMainExecutor(this)
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                ZLog.warn("security", "Биометрия отклонена ($errorCode)")
                // This also fires when the user cancels the dialog, so cancellation reports false.
                onResult(false)
            }
            override fun onAuthenticationFailed() {
                ZLog.warn("security", "Попытка биометрии не распознана")
                // не вызываем onResult(false) — системный диалог повторяет попытку сам.
            }
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                ZLog.info("security", "Биометрия подтверждена")
                onResult(true)
            }
        }
        val prompt = androidx.biometric.BiometricPrompt(this, executor, callback)
        // No negative button text is set; the builder rejects one when `DEVICE_CREDENTIAL` is
        // allowed, and the system supplies the fallback.
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle("ZRemote")
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_WEAK or
                BiometricManager.Authenticators.DEVICE_CREDENTIAL
            )
            .build()
        prompt.authenticate(info)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The callback is taken and cleared before it is invoked, so it runs at most once. If it
        // sets a new pending callback, that callback is not wiped afterwards.
        val pending = Pickers.pending
        Pickers.pending = null
        pending?.invoke(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Pickers.host = this

        // The intent is parsed again on every `onCreate`, including recreation, so the payload is
        // restored from the launch intent rather than from saved state.
        incomingPair = fromUri(intent?.data)
        setContent {
            ZRemoteTheme {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    RemoteApp(
                        incomingPair,
                        remember(this@MainActivity) { { incomingPair = null } },
                        ::requestBiometric
                    )
                    // Рисуется поверх RemoteApp.
                    InAppBrowserHost()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // This replaces the stored intent, so later reads of `intent` see the newest one rather
        // than the launch intent.
        setIntent(intent)
        // An intent without a parsable payload leaves any pending payload untouched.
        fromUri(intent.data)?.let {
            incomingPair = it
            ZLog.info("pair", "Получены параметры подключения из QR")
        }
    }

    override fun onDestroy() {
        // The identity check keeps this instance from clearing a registration made by another
        // instance.
        if (Pickers.host === this) Pickers.host = null
        super.onDestroy()
    }
}

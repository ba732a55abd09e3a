package ru.melnera.remote

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import org.json.JSONObject

/**
 * The whole app under MainActivity: it creates the app's own objects, shows the onboarding on the
 * first start, then the app itself, and follows the activity's lifecycle. [incoming] holds pairing
 * details from a QR code or link until [onIncomingHandled]; [requestBiometric] unlocks the app.
 */
@Composable
fun RemoteApp(incoming: PairingPayload?, onIncomingHandled: () -> Unit, requestBiometric: ((Boolean) -> Unit) -> Unit) {
    val context = LocalContext.current
    val settings = remember { AppSettings(context) }
    val remote = remember { RemoteClient() }
    val updater = remember { Updater(context.applicationContext) }
    val updateUrl = settings.prefs.getString("updateUrl", null) ?: BuildConfig.UPDATE_MANIFEST_URL
    val onboarded = remember { mutableStateOf(settings.prefs.getBoolean("onboarding", false)) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // true, пока приложение на переднем плане
    var foreground by remember { mutableStateOf(true) }
    // В фоне видео приостанавливается, при возврате возобновляется;
    // при каждом resume проверяется наличие обновления по ссылке.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    foreground = true
                    ZLog.info("lifecycle", "Возврат в приложение, видео возобновляется")
                    remote.paused = false
                    // Reconnect only when the link is down and auto-reconnect is on; a live link
                    // just gets video re-enabled.
                    if (!remote.connected && remote.autoReconnect) {
                        remote.scheduleReconnect(true)
                    } else if (remote.connected) {
                        remote.enableVideo()
                    }
                }
                Lifecycle.Event.ON_STOP -> {
                    foreground = false
                    ZLog.info("lifecycle", "Приложение в фоне, видео приостановлено")
                    remote.paused = true
                    if (remote.connected) {
                        // Without a connection nothing is sent, but paused is still set.
                        remote.send(JSONObject().put("t", "screen").put("on", false))
                    }
                }
                Lifecycle.Event.ON_RESUME -> {
                    if (updateUrl.isNotBlank()) {
                        updater.checkCloud(updateUrl, true)
                    }
                }
                else -> {}
            }
        }
        // Adding to an already started lifecycle replays missed events, so the ON_START and
        // ON_RESUME branches also run once at registration.
        lifecycleOwner.lifecycle.addObserver(observer)
        // A new lifecycleOwner disposes this observer before registering another, so events never
        // arrive twice.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    if (!onboarded.value) {
        Onboarding(OnboardingAction(settings, onboarded, 0))
        return
    }
    ZBackground {}
}

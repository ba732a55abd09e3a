package ru.melnera.remote

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.CompositionLocalProvider
import ru.melnera.remote.msg.LocalMsgStore
import ru.melnera.remote.msg.MessengerScreen
import ru.melnera.remote.msg.MsgStore
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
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
    val api = remember { AgentApi() }
    val store = remember { OcStore() }
    val updater = remember { Updater(context.applicationContext) }
    val updateUrl = settings.prefs.getString("updateUrl", null) ?: BuildConfig.UPDATE_MANIFEST_URL
    val onboarded = remember { mutableStateOf(settings.prefs.getBoolean("onboarding", false)) }
    val unlocked = remember { mutableStateOf(false) }
    val host = remember { mutableStateOf(settings.prefs.getString("host", "").orEmpty()) }
    val port = remember { mutableStateOf(settings.prefs.getString("port", "").orEmpty().ifBlank { "8777" }) }
    val pin = remember { mutableStateOf(settings.prefs.getString("pin", "").orEmpty()) }
    val tls = remember { mutableStateOf(settings.prefs.getBoolean("tls", false)) }
    val fp = remember { mutableStateOf(settings.prefs.getString("fp", "").orEmpty()) }
    val editing = remember { mutableStateOf(false) }
    val section = remember { mutableStateOf("") }
    val showSettings = remember { mutableStateOf(false) }
    val showLog = remember { mutableStateOf(false) }
    val showUpdate = remember { mutableStateOf(false) }
    val showServices = remember { mutableStateOf(false) }
    // The messenger keeps one store for the whole app, with its MsgApi.
    val msgStore = remember { MsgStore(context) }
    // Read again whenever the settings sheet opens or closes, so its mini toggle takes effect.
    val mini = remember(showSettings.value) { mutableStateOf(settings.screenEnabled) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // true, пока приложение на переднем плане
    val foreground = remember { mutableStateOf(true) }
    // В фоне видео приостанавливается, при возврате возобновляется;
    // при каждом resume проверяется наличие обновления по ссылке.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    foreground.value = true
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
                    foreground.value = false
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

    // Pairing from a link or a scanned QR code; each connection change reconnects.
    LaunchedEffect(incoming) { applyIncomingPairing(incoming, settings, onIncomingHandled, host, port, pin, tls, fp, editing) }
    DisposableEffect(Unit) {
        Pickers.scanResult = RemoteAppQrHandler(settings, host, port, pin, tls, fp, editing)
        onDispose { Pickers.scanResult = null }
    }
    LaunchedEffect(host.value, port.value, pin.value, tls.value, fp.value) {
        connectRemote(remote, store, api, host, pin, port, fp, tls)
        // A crash of the last run, written by CrashHandler, goes to the agent once it is known.
        sendPendingCrash(api, host, pin)
    }
    LaunchedEffect(Unit) { connectionAlert(remote, settings, context, foreground) }
    // Further update checks: retries after a failed first one, then every 15 minutes.
    LaunchedEffect(updateUrl) { updateCheckLoop(updateUrl, updater) }
    // Restarted when the settings sheet closes, so its clipboard toggle takes effect.
    LaunchedEffect(host.value, pin.value, showSettings.value) { clipboardSync(settings, context, remote, host, pin, api) }
    LaunchedEffect(Unit) {
        checkBiometricPreference(settings, unlocked)
        requestBiometricUnlock(settings, requestBiometric, unlocked)
    }

    when {
        !onboarded.value -> Onboarding(OnboardingAction(settings, onboarded, 0))
        !unlocked.value -> ZBackground {
            Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.Center, Alignment.CenterHorizontally) {
                ZLogo(88)
                Spacer(Modifier.height(24.dp))
                ZPrimaryButton("Разблокировать", onClick = { requestBiometric { ok -> if (ok) unlocked.value = true } })
            }
        }
        // No pairing yet: the first setup; editing an existing one adds the way back.
        host.value.isBlank() || pin.value.isBlank() || editing.value -> ZBackground {
            val showBack = host.value.isNotBlank() && pin.value.isNotBlank()
            Box(if (showBack) Modifier.fillMaxSize().statusBarsPadding() else Modifier) {
                SetupScreen(host.value, port.value, pin.value, remote.status, showBack, { editing.value = false },
                    ChatTabScanQrAction(), SaveConnectionSettings(settings, host, port, pin, editing))
            }
        }
        else -> ZBackground {
            val updateReady = updater.state.let { it is UpdateState.Available || it is UpdateState.Downloading || it is UpdateState.Ready }
            Column(Modifier.fillMaxSize()) {
                RemoteAppTopBar(remote, store, updateReady, updater, section, host, port, updateUrl, showUpdate, showLog, showSettings).invoke()
                // The menu is home; each section's tab shows under the app bar (RemoteAppContent,
                // another form of this routing, is kept in src/release-forms).
                when (section.value) {
                    "" -> MenuScreen(remote, store, ChatTabMenuSelect(showServices, section))
                    "remote" -> ScreenTab(remote, "${host.value}:${port.value}", api, mini.value,
                        { mini.value = !mini.value; settings.screenEnabled = mini.value }, { editing.value = true })
                    "opencode" -> ChatTab(store)
                    "tools" -> ToolsTab(api, store)
                    "home" -> SmartHomeTab(api)
                    "messenger" -> CompositionLocalProvider(LocalMsgStore provides msgStore) { MessengerScreen() }
                }
            }
        }
    }
    if (showLog.value) LogSheet { showLog.value = false }
    if (showServices.value) ServicesSheet(api) { showServices.value = false }
    if (showUpdate.value) UpdateSheet(updater) { showUpdate.value = false }
    if (showSettings.value) {
        SettingsSheet(settings, updater.serverStatus, { showSettings.value = false }, { editing.value = true }, { showLog.value = true },
            ShowUpdateAction(false, updater, updateUrl, showUpdate))
    }
}

/*
 * Opens a WebSocket session to the host, port and PIN held in Compose state, after clearing every
 * per-session counter, the decoder and UDP state on the RemoteClient. It then repoints the
 * OpenCode panel's store and APIs, clears its session data and launches runBind, but only when
 * host, port or PIN changed or binding has not started. Finally it reconfigures AgentApi. A blank
 * host or PIN makes it return without touching anything.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch
import okhttp3.Request
import ru.melnera.remote.msg.RemoteClientSocketListener

internal suspend fun connectRemote(
    remote: RemoteClient,
    store: OcStore,
    api: AgentApi,
    host: MutableState<String>,
    pin: MutableState<String>,
    port: MutableState<String>,
    fp: MutableState<String>,
    tls: MutableState<Boolean>
) {
    // Returning before the reset leaves an existing connection intact while the form is
    // incomplete.
    if (host.value.isBlank() || pin.value.isBlank()) return
    // Empty or non-numeric port text such as "abc" falls back to 8777.
    val p = port.value.toIntOrNull() ?: 8777
    // A blank fingerprint becomes null for every client() and configure call below.
    val pinFp = fp.value.ifBlank { null }
    val h = host.value; val pn = pin.value; val useTls = tls.value
    // Reconnect is cancelled before the old socket is closed with normal code 1000.
    remote.cancelReconnect(); remote.socket?.close(1000, null); remote.socket = null
    remote.connected = false; remote.frames = 0; remote.packets = 0
    remote.fps = 0f
    remote.latencyMs = 0; remote.throughputMbps = 0f
    remote.videoReady = false; remote.decoder.reset()
    remote.udp.stop(); remote.useUdp = false; remote.deviceHelloSent = false
    remote.reconnectAttempts = 0; remote.autoReconnect = true
    // Перестраиваем протокол/защиту соединения
    remote.secured = useTls
    // Plain connections reuse baseClient unchanged.
    remote.http = if (useTls) client(remote.baseClient, pinFp) else remote.baseClient
    val scheme = if (useTls) "wss" else "ws"
    val url = "$scheme://$h:$p/ws?pin=$pn"
    remote.endpoint = url; remote.endpointHost = h; remote.pinValue = pn
    remote.status = "Подключение к $h:$p"
    ZLog.info("ws", "Открываю ${if (useTls) "защищённое" else "открытое"} соединение $h:$p")
    remote.socket = remote.http.newWebSocket(Request.Builder().url(url).build(), RemoteClientSocketListener(1, remote))
    // Канал для панели «Агент OpenCode» перенастраивается, только если параметры изменились
    if (store.host != host.value || store.port != p || store.pin != pn || !store.started) {
        store.host = host.value; store.port = p; store.pin = pn
        store.api.base = "${if (tls.value) "https" else "http"}://${host.value}:$p/oc"
        store.api.pin = pn
        store.api.client = if (tls.value) client(store.api.defaultClient, pinFp) else store.api.defaultClient
        store.fundsApi.configure(p, h, pn, pinFp, useTls)
        // Old stream and jobs stop before the lists are cleared.
        store.events?.cancel(); store.events = null; store.pollJob?.cancel(); store.refreshJob?.cancel(); store.sessionsJob?.cancel()
        store.sessions = emptyList(); store.currentSession = null; store.messages = emptyList(); store.permissions = emptyList(); store.questions = emptyList(); store.todos = emptyList(); store.diffs = emptyList(); store.status = "idle"; store.error = null
        store.contentVersion++
        store.started = true; store.scope.launch { store.runBind() }
    }
    // Runs on every call that passes the blank check, changed or not.
    api.configure(p, host.value, pin.value, pinFp, tls.value)
}

/*
 * Applies a pairing payload received from outside the form. It saves the payload through settings,
 * copies its fields into the connection form states and leaves editing mode. Only then does it
 * tell the caller that the payload was consumed.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState

suspend fun applyIncomingPairing(
    incoming: PairingPayload?,
    settings: AppSettings,
    onIncomingHandled: () -> Unit,
    hostState: MutableState<String>,
    portState: MutableState<String>,
    pinState: MutableState<String>,
    tlsState: MutableState<Boolean>,
    fingerprintState: MutableState<String>,
    editingState: MutableState<Boolean>,
) {
    // A null payload returns before onIncomingHandled, so neither the states nor the caller's
    // callback are touched.
    val payload = incoming ?: return
    ZLog.info("pair", "Подключение по QR: ${payload.host}:${payload.port}, TLS=${payload.tls}")
    settings.apply(payload)
    hostState.value = payload.host
    portState.value = payload.port.toString()
    pinState.value = payload.pin
    tlsState.value = payload.tls
    fingerprintState.value = payload.fingerprint ?: ""
    editingState.value = false
    onIncomingHandled()
}

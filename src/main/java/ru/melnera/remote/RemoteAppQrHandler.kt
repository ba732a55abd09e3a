/*
 * Acts as the callback for a scanned QR code. It parses the raw text as a URI into a pairing
 * payload. When that succeeds, it saves the payload to settings, copies host, port, pin, TLS and
 * fingerprint into the form states and leaves editing mode.
 */
package ru.melnera.remote

import android.net.Uri
import androidx.compose.runtime.MutableState

class RemoteAppQrHandler(
    private val settings: AppSettings,
    private val hostState: MutableState<String>,
    private val portState: MutableState<String>,
    private val pinState: MutableState<String>,
    private val tlsState: MutableState<Boolean>,
    private val fingerprintState: MutableState<String>,
    private val editingState: MutableState<Boolean>,
) : (String?) -> Unit {
    override fun invoke(raw: String?) {
        val payload = PairingPayload.fromUri(raw?.let { Uri.parse(it) })
        if (payload == null) {
            // A null or blank scan is dropped without a log entry; only non-empty text that yields
            // no payload logs a warning.
            if (!raw.isNullOrBlank()) {
                ZLog.warn("pair", "QR не содержит параметров ZRemote")
            }
            return
        }
        settings.apply(payload)
        hostState.value = payload.host
        portState.value = payload.port.toString()
        pinState.value = payload.pin
        tlsState.value = payload.tls
        fingerprintState.value = payload.fingerprint ?: ""
        editingState.value = false
        ZLog.info("pair", "QR распознан: ${payload.host}:${payload.port}")
    }
}

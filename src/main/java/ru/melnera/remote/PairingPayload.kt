package ru.melnera.remote

import android.net.Uri

/** Connection details used for pairing. */
data class PairingPayload private constructor(val host: String, val port: Int, val pin: String, val tls: Boolean, val fingerprint: String?) {
    /**
     * Takes port before host and fingerprint before tls, then reorders them into the private
     * primary constructor.
     */
    constructor(port: Int, host: String, pin: String, fingerprint: String?, tls: Boolean) : this(host, port, pin, tls, fingerprint)

    companion object {
        /**
         * Reads a pairing link `zremote://pair?host=…&port=…&pin=…&tls=1&fp=…` (from a QR code or
         * a deep link). A blank port means 8777; null when the link is not one or lacks host or PIN.
         */
        fun fromUri(uri: Uri?): PairingPayload? {
            if (uri == null || uri.isOpaque || !uri.scheme.equals("zremote", true)) return null
            val host = uri.getQueryParameter("host")?.trim().orEmpty()
            val pin = uri.getQueryParameter("pin")?.trim().orEmpty()
            if (host.isEmpty() || pin.isEmpty()) return null
            val port = uri.getQueryParameter("port")?.trim()?.ifEmpty { null }?.toIntOrNull() ?: 8777
            val tls = uri.getQueryParameter("tls").let { it == "1" || it.equals("true", true) }
            val fp = uri.getQueryParameter("fp")?.trim()?.ifEmpty { null }
            return PairingPayload(port, host, pin, fp, tls)
        }
    }
}

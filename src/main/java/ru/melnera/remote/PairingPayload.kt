package ru.melnera.remote

/** Connection details used for pairing. */
data class PairingPayload private constructor(val host: String, val port: Int, val pin: String, val tls: Boolean, val fingerprint: String?) {
    /**
     * Takes port before host and fingerprint before tls, then reorders them into the private
     * primary constructor.
     */
    constructor(port: Int, host: String, pin: String, fingerprint: String?, tls: Boolean) : this(host, port, pin, tls, fingerprint)
}

/*
 * Holds the arguments of one SetupScreen call and, when invoked, calls SetupScreen again with
 * exactly those values. The fields are fixed at construction, so a changed host, port, PIN or
 * status needs a new instance.
 */
package ru.melnera.remote

import androidx.compose.runtime.Composable

// Lambda inside SetupScreen that recomposes it with the same arguments.
private class SetupScreenRecompose(
    private val host: String,
    private val port: String,
    private val pin: String,
    private val status: String,
    private val showBack: Boolean,
    private val onBack: () -> Unit,
    private val onScanQr: (() -> Unit)?,
    private val onConnect: (host: String, port: String, pin: String) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SetupScreen(host = host, port = port, pin = pin, status = status, showBack = showBack, onBack = onBack, onScanQr = onScanQr, onConnect = onConnect)
    }
}

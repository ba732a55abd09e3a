/*
 * Serves as the callback for a picked file. Given a non-null URI, it launches a coroutine in the
 * supplied scope. That coroutine passes the URI, context, agent API and current connection form
 * states to FilesSectionUpload.
 */
package ru.melnera.remote

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RemoteAppUploadHandler(
    private val context: Context,
    private val hostState: MutableState<String>,
    private val portState: MutableState<String>,
    private val pinState: MutableState<String>,
    private val tlsState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val api: AgentApi,
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        // A null URI starts no coroutine and has no effect.
        if (uri != null) {
            scope.launch {
                FilesSectionUpload(
                    context = context,
                    uri = uri,
                    api = api,
                    hostState = hostState,
                    portState = portState,
                    pinState = pinState,
                    tlsState = tlsState,
                )
            }
        }
    }
}

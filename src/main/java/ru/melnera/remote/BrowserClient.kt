/*
 * Passes a WebView's navigation events to four callbacks from the owner: page start with its URL
 * (empty when null), page finish, main-frame load errors as text, and links with non-web schemes.
 * The boolean that onExternal returns decides whether the WebView drops that navigation.
 */
package ru.melnera.remote

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

// WebViewClient: сообщает о начале/конце загрузки и ошибках; http(s)/about грузит
// в WebView, прочие схемы отдаёт в onExternal.
class BrowserClient(
    val onStart: (String) -> Unit,
    val onFinish: () -> Unit,
    val onError: (String) -> Unit,
    val onExternal: (String) -> Boolean,
) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        onStart(url.orEmpty())
    }
    override fun onPageFinished(view: WebView, url: String?) { onFinish() }
    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError,
    ) {
        // Failed subresources such as images or scripts are ignored, so only a failed main
        // document reaches onError.
        if (request.isForMainFrame) {
            // A missing or blank description becomes the generic message, so onError never gets an
            // empty string.
            val msg = error.description?.toString().orEmpty().ifBlank { "ошибка загрузки" }
            onError(msg)
        }
    }
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        val url = request.url?.toString().orEmpty()
        // An empty URL is left to the WebView and is not sent to onExternal.
        if (url.isEmpty()) return false
        // http(s) и about: грузим в WebView, остальное отдаём onExternal.
        val httpish = url.startsWith("http://", true)
            || url.startsWith("https://", true)
            || url.startsWith("about:", true)
        if (httpish) return false
        // Returning true cancels the load in the WebView, and returning false lets it proceed,
        // which is what happens when onExternal declines the scheme.
        return onExternal(url)
    }
}

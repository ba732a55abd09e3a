/*
 * Opens links either in another app or in an in-app WebView browser. WebLinks.pending is
 * observable state: setting a url makes InAppBrowserHost draw the browser, and setting null closes
 * it. openExternally turns a url into an activity intent and returns false instead of throwing
 * when the url cannot be parsed or nothing can handle it. The host keeps per-url state for
 * progress, title, shown address and error, fed by the WebView's clients.
 */
package ru.melnera.remote

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.OpenInNew
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import java.net.URISyntaxException

/**
 * pending uses neverEqualPolicy, so assigning the same url again still counts as a change and
 * recomposes its readers.
 */
internal object WebLinks {
    /** отложенный url, null = нет */
    var pending: String? by mutableStateOf(null, neverEqualPolicy())

    /**
     * url открываем внешним приложением: intent:-схему – через parseUri, прочее – ACTION_VIEW.
     * false = открыть некуда.
     */
    fun openExternally(context: Context, url: String): Boolean = try {
        // The prefix check ignores case, so "INTENT:" also takes the parseUri path; a malformed
        // intent uri throws URISyntaxException, caught below.
        val intent = if (url.startsWith("intent:", ignoreCase = true)) {
            @Suppress("deprecation")
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                // intent: из ссылки не должен адресовать произвольный компонент
                addCategory(Intent.CATEGORY_BROWSABLE)
                // Clearing component and selector leaves action, data and categories to choose the
                // target, and CATEGORY_BROWSABLE limits it to activities that accept browsable
                // links.
                component = null
                selector = null
            }
        } else {
            // Uri.parse does not validate, so a url with no handler fails later in startActivity
            // with ActivityNotFoundException.
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
        // NEW_TASK is needed because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        true
    } catch (_: ActivityNotFoundException) {
        false
    } catch (_: SecurityException) {
        false
    } catch (_: URISyntaxException) {
        false
    } catch (_: NumberFormatException) {
        false
    }
}

/**
 * The in-app browser, drawn over the app while [WebLinks.pending] holds a url: close, title and
 * address, reload and open outside; http(s) pages load here, other schemes and downloads go out.
 */
@Composable
fun InAppBrowserHost() {
    // Early return while nothing is pending, so the browser is composed only while pending holds a
    // url.
    val url = WebLinks.pending ?: return
    val context = LocalContext.current
    // All per-page state is keyed on url: a new pending url resets progress, title, address and
    // error, and clears the view reference.
    val progress = remember(url) { mutableIntStateOf(0) }
    val title = remember(url) { mutableStateOf<String?>(null) }
    val shown = remember(url) { mutableStateOf(url) }
    val error = remember(url) { mutableStateOf<String?>(null) }
    // Set by the AndroidView factory below; null until the WebView exists, which is why every use
    // goes through ?.
    var view by remember(url) { mutableStateOf<WebView?>(null) }
    val close = { WebLinks.pending = null }
    // Clearing the error first hides the message while the page retries.
    val reload = { error.value = null; view?.reload() }
    // Back walks the WebView history first; with no history, or no view yet, it closes the
    // browser.
    BackHandler { view?.let { if (it.canGoBack()) it.goBack() else close() } ?: close() }
    Column(Modifier.fillMaxSize().background(ZColor.Canvas).statusBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = close) { Icon(Icons.Rounded.Close, "закрыть", tint = ZColor.Text) }
            Column(Modifier.weight(1f)) {
                // Falls back to the shown address until a page title has been reported.
                Text(title.value ?: shown.value, color = ZColor.Text, maxLines = 1,
                    overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
                Text(shown.value, color = ZColor.Muted, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelSmall)
            }
            IconButton(onClick = { reload() }) {
                Icon(Icons.Rounded.Refresh, "обновить", tint = ZColor.Muted)
            }
            IconButton(onClick = OpenExternallyAction(context, shown, 0)) {
                Icon(Icons.Rounded.OpenInNew, "в браузере", tint = ZColor.Muted)
            }
        }
        // The bar appears only mid-load: 0 and 100 hide it, while 45 draws a bar filled to 0.45.
        if (progress.intValue in 1..99) {
            LinearProgressIndicator({ progress.intValue / 100f }, Modifier.fillMaxWidth(), color = ZColor.Accent)
        }
        // On error, a message with retry and open-outside buttons sits above the page.
        error.value?.let { message ->
            Column(Modifier.padding(16.dp)) {
                Text(message, color = ZColor.Danger)
                Row {
                    TextButton(onClick = { reload() }) {
                        Icon(Icons.Rounded.Refresh, "ещё раз", tint = ZColor.Accent)
                    }
                    TextButton(onClick = OpenExternallyAction(context, shown, 0)) {
                        Icon(Icons.Rounded.OpenInNew, "в браузере", tint = ZColor.Accent)
                    }
                }
            }
        }
        // The factory configures the WebView, loads url and then stores it in view so the toolbar
        // and back handler can reach it.
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    @Suppress("SetJavaScriptEnabled")
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    webViewClient = BrowserClient(
                        onStart = { shown.value = it.ifEmpty { shown.value } },
                        onFinish = {},
                        onError = { error.value = it },
                        onExternal = ExternalLinkOpener(context),
                    )
                    // Handed the same progress and title holders that the bar and header read.
                    webChromeClient = BrowserChromeClient(progress, title)
                    setDownloadListener(WebLinkDownloadListener(ctx))
                    loadUrl(url)
                    view = this
                }
            },
            modifier = Modifier.weight(1f).fillMaxWidth(),
        )
        // DisposeHandle's WebView teardown, when the page is closed or replaced.
        DisposableEffect(url) { onDispose { view?.let { DisposeHandle(0, it).dispose() } } }
    }
}

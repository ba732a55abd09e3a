package ru.melnera.remote

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Reports the embedded browser's loading progress and page title.
 */
class BrowserChromeClient(
    private val progressState: MutableIntState,
    private val titleState: MutableState<String?>
) : WebChromeClient() {
    /**
     * Called repeatedly while a page loads; each call overwrites the stored value.
     */
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // newProgress is the WebView's loading percentage, 0 to 100.
        progressState.intValue = newProgress
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        // A blank title keeps the previous one.
        if (!title.isNullOrBlank()) titleState.value = title
    }
}

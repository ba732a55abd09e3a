package ru.melnera.remote

import android.content.Context
import android.webkit.DownloadListener

/**
 * Downloads started in the embedded browser are not handled here; the URL
 * is opened outside the app instead.
 *
 * @see WebLinks.openExternally
 */
class WebLinkDownloadListener(
    private val context: Context
) : DownloadListener {

    override fun onDownloadStart(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // The user agent, content disposition, MIME type and length are ignored; only the URL is
        // passed on.
        WebLinks.openExternally(context, url)
    }
}

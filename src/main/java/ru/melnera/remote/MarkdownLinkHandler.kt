/*
 * Cleans up a tapped markdown link and sends it on. Web addresses are stored in WebLinks.pending.
 * Anything else goes to WebLinks.openExternally, and a short toast appears if that returns false.
 */
package ru.melnera.remote

internal class MarkdownLinkHandler(
    private val context: android.content.Context,
) : (String) -> Unit {
    override fun invoke(url: String) {
        // Input that is empty after trimming becomes null and is dropped by the early return
        // below.
        var full: String? = url.trim().takeIf { it.isNotEmpty() }
        if (full != null &&
            !full.startsWith("http://", ignoreCase = true) &&
            !full.startsWith("https://", ignoreCase = true)
        ) {
            if (full.startsWith("www.", ignoreCase = true)) {
                full = "https://" + full
            } else if (full.startsWith("localhost", ignoreCase = true) ||
                java.util.regex.Pattern.compile(
                    """^(?:\d{1,3}\.){3}\d{1,3}(?::\d+)?.*""",
                ).matcher(full!!).matches()
            ) {
                full = "http://" + full
            }
        }
        val resolved = full ?: return
        if (resolved.startsWith("http://", ignoreCase = true) ||
            resolved.startsWith("https://", ignoreCase = true)
        ) {
            WebLinks.pending = resolved
        } else if (!WebLinks.openExternally(context, resolved)) {
            android.widget.Toast.makeText(
                context,
                "Не удалось открыть: $resolved",
                android.widget.Toast.LENGTH_SHORT,
            ).show()
        }
    }
}

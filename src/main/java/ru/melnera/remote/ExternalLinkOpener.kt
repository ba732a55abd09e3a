/*
 * Binds a Context to WebLinks.openExternally and exposes it as a function from target to its
 * Boolean result.
 */
package ru.melnera.remote

import android.content.Context

internal class ExternalLinkOpener(
    private val context: Context,
) : (String) -> Boolean {
    override fun invoke(target: String): Boolean {
        return WebLinks.openExternally(context, target)
    }
}

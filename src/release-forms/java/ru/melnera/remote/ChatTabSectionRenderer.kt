/*
 * Renders the tasks section when kind is nonzero and the chat tab otherwise, using the composer
 * from the first argument and the changed flags with the lowest bit set.
 */
package ru.melnera.remote

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

class ChatTabSectionRenderer(
    private val store: OcStore,
    private val changedFlags: Int,
    private val kind: Int
) : Function2<Any?, Any?, Unit> {
    override fun invoke(args0: Any?, args1: Any?) {
        val `$composer` = args0 as ComposerImpl
        if (kind != 0) TasksSection(store, `$composer`, updateChangedFlags(changedFlags or 1))
        else ChatTab(store, `$composer`, updateChangedFlags(changedFlags or 1))
    }
}

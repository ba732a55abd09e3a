/*
 * Passes every argument unchanged, by name, to Pickers.ChatHeader and adds no logic of its own.
 * Being private, it can be called only from this file.
 */
package ru.melnera.remote

import androidx.compose.runtime.Composable

@Composable
private fun ChatHeaderPickerContent(
    store: OcStore,
    menuOpen: Boolean,
    onMenuOpen: (Boolean) -> Unit,
    onSessions: () -> Unit,
    onModel: () -> Unit,
    onAgent: () -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit,
    onNew: () -> Unit,
    onFork: () -> Unit,
    onShare: () -> Unit,
    onSummarize: () -> Unit,
    onInit: () -> Unit,
    onUnrevert: () -> Unit,
    onTodo: () -> Unit,
    onDiff: () -> Unit
) {
    // Named arguments tie each callback to the matching parameter, so a new header action must be
    // added both to this signature and to this call.
    Pickers.ChatHeader(
        store = store,
        menuOpen = menuOpen,
        onMenuOpen = onMenuOpen,
        onSessions = onSessions,
        onModel = onModel,
        onAgent = onAgent,
        onRename = onRename,
        onDelete = onDelete,
        onNew = onNew,
        onFork = onFork,
        onShare = onShare,
        onSummarize = onSummarize,
        onInit = onInit,
        onUnrevert = onUnrevert,
        onTodo = onTodo,
        onDiff = onDiff
    )
}

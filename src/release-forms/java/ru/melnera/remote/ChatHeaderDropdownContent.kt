/*
 * Fills a dropdown menu column with eleven items, each with a ChatHeaderMenuItemAction that closes
 * the menu before it runs that item's own handler. The wrappers are remembered, so recomposition
 * reuses them rather than building new ones. A divider sets the last item, which is bound to
 * onDelete, apart from the rest.
 */
package ru.melnera.remote

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
private fun androidx.compose.foundation.layout.ColumnScope.ChatHeaderDropdownContent(
    onMenuOpen: (Any?) -> Unit,
    onSessions: () -> Unit,
    onNew: () -> Unit,
    onRename: () -> Unit,
    onFork: () -> Unit,
    onShare: () -> Unit,
    onSummarize: () -> Unit,
    onInit: () -> Unit,
    onUnrevert: () -> Unit,
    onTodo: () -> Unit,
    onDiff: () -> Unit,
    onDelete: () -> Unit
) {
    // Each wrapper is keyed on both of its callbacks. A new action is built only when either
    // lambda changes identity; otherwise the same instance is handed to DropdownMenuItem as its
    // onClick.
    val menuSessions =
        remember(onMenuOpen, onSessions) { ChatHeaderMenuItemAction(onMenuOpen, onSessions) }
    val menuNew = remember(onMenuOpen, onNew) { ChatHeaderMenuItemAction(onMenuOpen, onNew) }
    val menuRename =
        remember(onMenuOpen, onRename) { ChatHeaderMenuItemAction(onMenuOpen, onRename) }
    val menuFork = remember(onMenuOpen, onFork) { ChatHeaderMenuItemAction(onMenuOpen, onFork) }
    val menuShare = remember(onMenuOpen, onShare) { ChatHeaderMenuItemAction(onMenuOpen, onShare) }
    val menuSummarize =
        remember(onMenuOpen, onSummarize) { ChatHeaderMenuItemAction(onMenuOpen, onSummarize) }
    val menuInit = remember(onMenuOpen, onInit) { ChatHeaderMenuItemAction(onMenuOpen, onInit) }
    val menuUnrevert =
        remember(onMenuOpen, onUnrevert) { ChatHeaderMenuItemAction(onMenuOpen, onUnrevert) }
    val menuTodo = remember(onMenuOpen, onTodo) { ChatHeaderMenuItemAction(onMenuOpen, onTodo) }
    val menuDiff = remember(onMenuOpen, onDiff) { ChatHeaderMenuItemAction(onMenuOpen, onDiff) }
    val menuDelete =
        remember(onMenuOpen, onDelete) { ChatHeaderMenuItemAction(onMenuOpen, onDelete) }

    // Items appear in the order of these calls, so moving a call moves its entry in the menu.
    DropdownMenuItem(
        text = ComposableSingletonsChatTabKt.lambda5,
        onClick = menuSessions
    )
    DropdownMenuItem(
        text = ComposableSingletonsChatTabKt.lambda6, onClick = menuNew
    )
    DropdownMenuItem(
        text = ComposableSingletonsChatTabKt.lambda7,
        onClick = menuRename
    )
    DropdownMenuItem(
        text = ComposableSingletonsChatTabKt.lambda8,
        onClick = menuFork
    )
    DropdownMenuItem(
        text = ComposableSingletonsChatTabKt.lambda9,
        onClick = menuShare
    )
    DropdownMenuItem(
        text = ComposableSingletonsChatTabKt.lambda10,
        onClick = menuSummarize
    )
    DropdownMenuItem(
        text = ComposableSingletonsChatTabKt.lambda11,
        onClick = menuInit
    )
    DropdownMenuItem(
        text = ComposableSingletonsChatTabKt.lambda12,
        onClick = menuUnrevert
    )
    DropdownMenuItem(
        text = ComposableSingletonsChatTabKt.lambda13,
        onClick = menuTodo
    )
    DropdownMenuItem(text = ComposableSingletonsChatTabKt.lambda14, onClick = menuDiff)
    // Only the onDelete item sits below this divider, keeping it separate from the other ten
    // entries.
    HorizontalDivider(color = ZColor.LineSoft)
    DropdownMenuItem(
        text = ComposableSingletonsChatTabKt.lambda15,
        onClick = menuDelete
    )
}

/*
 * Renders a user-administration screen on top of MsgStore. It starts one admin data load, then
 * shows either a no-rights notice or a tab row whose selected index picks one of four sub-screens.
 * The current user, admin user list and admin error are read from the store on each recomposition.
 * Going back, opening history and opening a chat are passed to the caller through callbacks.
 */
package ru.melnera.remote.msg

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ---------------- UI: админ-панель пользователей ----------------

@Composable
internal fun MsgAdmin(store: MsgStore, onBack: () -> Unit, onHistory: (MsgAdminDialog) -> Unit, onOpenChat: (Long) -> Unit) {
    val c = LocalZ.current
    val me = store.me
    // A null current user counts as having no admin rights.
    val canAdmin = me?.canAdmin == true
    var tab by remember { mutableStateOf(0) }
    // Список пользователей загружается один раз при открытии экрана
    LaunchedEffect(Unit) {
        // The Unit key never changes, so this runs only once each time the screen enters
        // composition.
        store.loadAdmin()
    }
    BackHandler(onBack = onBack)
    MsgScreen(c, "Админ-панель", onBack) {
        if (!canAdmin) {
            Box(Modifier.fillMaxSize().padding(24.dp), Alignment.Center) { Text("Нет прав администратора", color = c.TextSecondary, fontSize = 13.sp) }
            // Returning early from the content lambda keeps the tabs and user data from rendering
            // without rights.
            return@MsgScreen
        }
        TabRow(selectedTabIndex = tab) {
            MSG_ADMIN_TABS.forEachIndexed { index, title ->
                Tab(selected = tab == index, onClick = { tab = index }, text = { Text(title) })
            }
        }
        store.adminError.value?.let { ErrBox(c, it) {} }
        val users = store.adminUsers
        // An empty user list is treated as still loading, so the loader stays on screen for as
        // long as the list has no entries.
        if (users.isEmpty()) {
            Box(Modifier.fillMaxSize(), Alignment.Center) { ZLoader(c, modifier = Modifier.size(120.dp)) }
        } else {
            // Indices follow the order of MSG_ADMIN_TABS; index 3 and any higher value fall
            // through to the users tab.
            when (tab) {
                0 -> AdminOverview(store)
                1 -> AdminInvites(store)
                2 -> AdminDialogs(store, onHistory, onOpenChat)
                else -> AdminUsers(store)
            }
        }
    }
}

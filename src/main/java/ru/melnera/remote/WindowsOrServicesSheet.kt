/*
 * Picks which sheet body to show from sheetKind, passing the same api and onClose to either sheet.
 */
package ru.melnera.remote

import androidx.compose.runtime.Composable

/** Shows the windows sheet for kind 0 and the services sheet otherwise. */
@Composable
internal fun WindowsOrServicesSheet(
    api: AgentApi,
    onClose: () -> Unit,
    sheetKind: Int
) {
    when (sheetKind) {
        0 -> {
            WindowsSheet(api, onClose)
        }

        else -> {
            ServicesSheet(api, onClose)
        }
    }
}

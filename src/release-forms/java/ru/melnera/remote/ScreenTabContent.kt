/*
 * Holds the screen tab's arguments and passes them unchanged to ScreenTab when invoked. The mini
 * mode flag is fixed per instance, and toggles are reported through onToggleMini.
 */
package ru.melnera.remote

import androidx.compose.runtime.Composable

class ScreenTabContent (
    private val remote: RemoteClient,
    private val address: String,
    private val api: AgentApi,
    private val miniMode: Boolean,
    private val onToggleMini: () -> Unit,
    private val onEditConnection: () -> Unit,
) {

    @Composable
    operator fun invoke() {
        ScreenTab(
            remote = remote,
            address = address,
            api = api,
            miniMode = miniMode,
            onToggleMini = onToggleMini,
            onEditConnection = onEditConnection,
        )
    }
}

package ru.melnera.remote

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Another form of opening a listed entry on the PC (a 9-argument openEntry and a
// MediaActionResult, neither of which is in the first commit); a listed entry opens in the build
// from FilesSection's rows through openEntry/openEntryPreview. Not built.

/**
 * Unlike the game actions, this reads no busy state before calling openEntry; busy is only passed
 * along with scope and context.
 */
private class OpenEntryAction(
                                private val entry: RemoteEntry,
                                private val scope: CoroutineScope,
                                private val busy: MutableState<String?>,
                                private val result: MutableState<MediaActionResult?>,
                                private val entries: MutableState<List<RemoteEntry>?>,
                                private val api: AgentApi,
                                private val context: Context,
                                private val error: MutableState<String?>,
                                private val loading: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        openEntry(scope, busy, result, entries, api, context, error, loading, entry)
    }
}

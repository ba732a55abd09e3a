/*
 * Returns a handler whose every call launches a new reload coroutine in scope; classId picks the
 * windows or services reload.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Because of erasure these casts are unchecked: a wrongly typed state fails only when the reload
 * uses its value, not here.
 */
@Suppress("UNCHECKED_CAST")
internal fun SheetLauncher(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    api: AgentApi,
    services: MutableState<*>,
    error: MutableState<*>,
    devices: MutableState<*>,
    classId: Int,
): () -> Unit = when (classId) {
    // Class 0 uses the three state slots as foreground, windows and error.
    0 -> ({
        scope.launch {
            windowsSheetReload(
                loading = loading,
                api = api,
                foreground = services as MutableState<PcWindow?>,
                windows = error as MutableState<List<PcWindow>>,
                error = devices as MutableState<String?>,
            )
        }
    })
    else -> ({
        // Any classId other than 0 lands here, using the slots in their named order.
        scope.launch {
            servicesSheetReload(
                loading,
                api,
                services as MutableState<List<PcService>>,
                error as MutableState<String?>,
                devices as MutableState<List<AudioDevice>>,
            )
        }
    })
}

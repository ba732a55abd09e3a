/*
 * Lists the PC's windows in a bottom sheet. WindowsSheet keeps the list, a banner string, a
 * loading flag and an error in remembered states. It fills them once through reload when it enters
 * composition, then passes these states, its coroutine scope, the api and onClose to
 * WindowsSheetContent for drawing.
 */
package ru.melnera.remote

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext

/** Листок со списком окон. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WindowsSheet(api: AgentApi, onClose: () -> Unit) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val windows = remember { mutableStateOf<List<PcWindow>>(emptyList()) }
    val banner = remember { mutableStateOf("") }
    // Starts as true, so the first frame shows loading before the first fetch has finished.
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }

    // If api.windows fails, the previous list and banner stay, the message is stored and the
    // failure is logged; loading is cleared in either case.
    suspend fun reload() {
        loading.value = true
        runCatching { api.windows() }
            .onSuccess { (first, list) ->
                banner.value = first
                windows.value = list
                error.value = null
            }
            .onFailure {
                error.value = it.message
                ZLog.warn("windows", "Список окон недоступен", it)
            }
        loading.value = false
    }

    // Keyed on Unit, so the list loads once each time the sheet enters composition.
    LaunchedEffect(Unit) {
        reload()
    }
    ModalBottomSheet(onDismissRequest = onClose, sheetState = sheetState, containerColor = ZColor.Surface) {
        WindowsSheetContent(banner, scope, loading, api, windows, error, context, onClose)
    }
}

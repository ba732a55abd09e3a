package ru.melnera.remote

import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext

/** Листок со списком окон. */
@Composable
fun WindowsSheet(api: AgentApi, onClose: () -> Unit) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    var windows by remember { mutableStateOf<List<Win>>(emptyList()) }
    var banner by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    suspend fun reload() {
        loading = true
        runCatching { api.windows() }
            .onSuccess { (first, list) ->
                banner = first
                windows = list
                error = null
            }
            .onFailure {
                error = it.message
                ZLog.warn("windows", "Список окон недоступен", it)
            }
        loading = false
    }

    LaunchedEffect(Unit) {
        reload()
    }
    ModalBottomSheet(onDismissRequest = onClose, sheetState = sheetState, containerColor = ZColor.Surface) {
        WindowsSheetBody(error, scope, loading, api, windows, banner, context, onClose)
    }
}

package ru.melnera.remote

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

/** Листок с состоянием служб и устройств агента. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServicesSheet(api: AgentApi, onClose: () -> Unit) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    var services by remember { mutableStateOf<List<Svc>>(emptyList()) }
    var devices by remember { mutableStateOf<List<Devc>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    suspend fun reload() {
        loading = true
        runCatching { api.services() }
            .onSuccess {
                services = it
                error = null
            }
            .onFailure { error = it.message }
        // Ошибка устройств не трогает прежний список
        runCatching { api.devices() }.onSuccess { devices = it }
        loading = false
    }

    LaunchedEffect(Unit) {
        reload()
    }
    ModalBottomSheet(onDismissRequest = onClose, sheetState = sheetState, containerColor = ZColor.Surface) {
        ServicesSheetBody(scope, loading, api, services, error, devices)
    }
}

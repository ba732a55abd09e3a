/*
 * Shows the agent's services and paired devices in a modal bottom sheet and owns the four states
 * the sheet draws from: the service list, the device list, a loading flag and an error message.
 * The same MutableState objects go to the body and to the reload helpers, so each load writes
 * straight into what the body reads and recomposes it. The refresh button goes through
 * launchRefresh on the sheet's remembered scope, which runs servicesSheetReload.
 */
package ru.melnera.remote

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Листок с состоянием служб и устройств агента. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServicesSheet(api: AgentApi, onClose: () -> Unit) {
    // skipPartiallyExpanded opens the sheet fully, with no half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The scope belongs to this composition, so a refresh still running when the sheet leaves is
    // cancelled with it.
    val scope = rememberCoroutineScope()
    val services = remember { mutableStateOf<List<ServiceState>>(emptyList()) }
    val devices = remember { mutableStateOf<List<PairedDevice>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, this first load runs once each time the sheet enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        servicesSheetLoad(loading, api, services, error, devices)
    }
    ModalBottomSheet(onDismissRequest = onClose, sheetState = sheetState, containerColor = ZColor.Surface) {
        ServicesSheetBody(scope, loading, api, services, error, devices)
    }
}

/** Loads the services, then the devices; a failed device list keeps the one shown before. */
internal suspend fun servicesSheetReload(
    loading: MutableState<Boolean>,
    api: AgentApi,
    services: MutableState<List<ServiceState>>,
    error: MutableState<String?>,
    devices: MutableState<List<PairedDevice>>,
) {
    // runCatching around both calls means a failure of either still reaches the reset of loading
    // at the end.
    loading.value = true
    runCatching { api.services() }
        .onSuccess {
            // A successful load clears an error left by an earlier failure; a failed one keeps the
            // previous services and only sets the message.
            services.value = it
            error.value = null
        }
        .onFailure { error.value = it.message }
    // Ошибка устройств не трогает прежний список
    runCatching { api.devices() }.onSuccess { devices.value = it }
    loading.value = false
}

/** The sheet's refresh button: the same reload, on the sheet's scope. */
internal fun CoroutineScope.launchRefresh(
    loading: MutableState<Boolean>,
    api: AgentApi,
    services: MutableState<List<ServiceState>>,
    error: MutableState<String?>,
    devices: MutableState<List<PairedDevice>>,
) = launch { servicesSheetReload(loading, api, services, error, devices) }

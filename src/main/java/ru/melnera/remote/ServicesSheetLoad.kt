/*
 * Delegates to servicesSheetReload with the same arguments, so a first load follows the reload
 * path exactly.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState

internal suspend fun servicesSheetLoad(
    loading: MutableState<Boolean>,
    api: AgentApi,
    services: MutableState<List<ServiceState>>,
    error: MutableState<String?>,
    devices: MutableState<List<PairedDevice>>,
) = servicesSheetReload(loading, api, services, error, devices)

package ru.melnera.remote

import androidx.compose.runtime.MutableState

/**
 * Same arguments, same order, passed straight to servicesSheetReload; nothing added.
 */
internal suspend fun servicesSheetLoad(
    loading: MutableState<Boolean>,
    api: AgentApi,
    services: MutableState<List<PcService>>,
    error: MutableState<String?>,
    devices: MutableState<List<AudioDevice>>,
) = servicesSheetReload(loading, api, services, error, devices)

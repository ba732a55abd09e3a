/*
 * Passes all arguments straight to windowsSheetReload, so the windows sheet's first load matches a
 * reload.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState

internal suspend fun windowsSheetLoad(
    loading: MutableState<Boolean>,
    api: AgentApi,
    foreground: MutableState<PcWindow?>,
    windows: MutableState<List<PcWindow>>,
    error: MutableState<String?>,
) = windowsSheetReload(loading, api, foreground, windows, error)

package ru.melnera.remote

// линейная полоса по проценту из стейта скачивания
internal fun updateSheetProgress(s: UpdateState): (() -> Float)? =
    if (s is UpdateState.Downloading) ({ s.progress }) else null

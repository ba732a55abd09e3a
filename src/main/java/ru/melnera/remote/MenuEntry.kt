package ru.melnera.remote

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** One section of the start menu, with its live status line. */
data class MenuEntry(
    val id: String,
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val accent: Color,
    val status: String,
    val statusColor: Color,
)

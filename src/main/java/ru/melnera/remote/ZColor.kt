package ru.melnera.remote

import androidx.compose.ui.graphics.Color

/** Палитра Z-Remote. */
object ZColor {
    /**
     * Each value is an ARGB literal. The leading FF byte makes every colour fully opaque.
     */
    val Ink = Color(0xFF05090F)
    val Deep = Color(0xFF080E18)
    val Canvas = Color(0xFF0B1220)

    val Surface = Color(0xFF101B2B)
    val SurfaceAlt = Color(0xFF16243A)
    val SurfaceHigh = Color(0xFF1C2E47)
    val Line = Color(0xFF22374F)
    val LineSoft = Color(0xFF1A2A3E)

    val Accent = Color(0xFF38E8C8)
    val AccentDeep = Color(0xFF12A992)
    val AccentSoft = Color(0xFF0F3A36)
    val Sky = Color(0xFF62B8E8)
    val Sand = Color(0xFFF2C879)

    val Text = Color(0xFFEDF4F8)
    val TextSoft = Color(0xFFB5C6D4)
    val Muted = Color(0xFF7E93A6)
    val Faint = Color(0xFF54677A)

    val Success = Color(0xFF4FE08A)
    val Warning = Color(0xFFFFC46B)
    val Danger = Color(0xFFFF6B6B)

    /** Main text colour on the dark canvas. */
    val Foreground = Text
}

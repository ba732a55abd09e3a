/*
 * Quality choice: label, description, frame rate and whether H.264 is used.
 */
package ru.melnera.remote

data class QualityOption(val label: String, val description: String, val fps: Int, val h264: Boolean)

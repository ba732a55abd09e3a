/*
 * Holds one offered update's version, notes, url and source label.
 */
package ru.melnera.remote

data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val notes: String,
    val url: String,
    val source: String = "облако"
)

/*
 * Immutable game record with id, two display strings and running flag; equality compares all four
 * fields.
 */
package ru.melnera.remote

data class GameInfo(val id: String, val title: String, val subtitle: String, val running: Boolean)

package ru.melnera.remote

import androidx.compose.runtime.MutableState

/**
 * The TV box card's two buttons: 23 opens the games sheet, 24 the reboot confirmation. Each raises
 * the flag it is given.
 */
class BoxCardActions(private val flag: MutableState<*>, private val kind: Int) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            23, 24 -> (flag as MutableState<Boolean>).value = true
        }
    }
}

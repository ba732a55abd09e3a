/*
 * Handles text-field input by writing a normalized value into the shared text state and clearing
 * store.error. The mode selects the form: 0 trims, 1 upper-cases and filters, and any other value
 * stores the input unchanged.
 */
package ru.melnera.remote.msg

import androidx.compose.runtime.MutableState
import java.util.Locale

internal class MsgInputHandler(
    private val store: MsgStore,
    private val text: MutableState<String>,
    private val mode: Int,
) : Function1<String, Unit> {
    override fun invoke(input: String) {
        when (mode) {
            0 -> {
                text.value = input.trim()
                store.error = null
            }
            1 -> {
                val upper = input.uppercase(Locale.ROOT)
                // This keeps only letters and digits, so "ab-1 c" becomes "AB1C".
                val clean = buildString {
                    upper.forEach { ch ->
                        if (ch.isLetterOrDigit()) append(ch)
                    }
                }
                text.value = clean
                store.error = null
            }
            else -> {
                text.value = input
                store.error = null
            }
        }
    }
}

package ru.melnera.remote.msg

import androidx.compose.runtime.MutableState
import java.util.Locale

internal class MsgInputHandler(
    private val store: MsgStore,
    private val label: MutableState<String>,
    private val mode: Int,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Every mode clears store.error. Mode 0 trims. Mode 1 uses Locale.ROOT and keeps only
        // letters and digits, e.g. "ab-12 c" becomes "AB12C".
        when (mode) {
            0 -> {
                label.value = it.trim()
                store.error = null
            }
            1 -> {
                val upper = it.uppercase(Locale.ROOT)
                val clean = buildString {
                    upper.forEach { ch ->
                        if (ch.isLetterOrDigit()) append(ch)
                    }
                }
                label.value = clean
                store.error = null
            }
            else -> {
                label.value = it
                store.error = null
            }
        }
    }
}

/*
 * Replays one of four composables with its stored arguments, and kind chooses the target: 0 runs
 * Pickers.EmptyState, 1 SelectionHandleIcon, 2 TextFieldSelectionHandle, and any other value
 * QualityChip. first and second are untyped and are cast to whatever the chosen target takes,
 * while hasSession always goes in as its Boolean argument.
 */
package ru.melnera.remote

import androidx.compose.foundation.text.selection.SimpleLayoutKt
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.ResolvedTextDirection

// Перезапуск нескольких композаблов при перекомпозиции; kind выбирает, какой именно.
class EmptyStateLambda(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val hasSession: Boolean,
    val changed: Int,
) : Function2<Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, ignored: Int) {
        val impl = composer as ComposerImpl
        val u1 = Updater.updateChangedFlags(changed or 1)
        when (kind) {
            2 -> SimpleLayoutKt.TextFieldSelectionHandle(hasSession, second as ResolvedTextDirection, first as TextFieldSelectionManager, impl, u1)
            1 -> SimpleLayoutKt.SelectionHandleIcon(first as Modifier, second as () -> Boolean, hasSession, impl, u1)
            // Here second fills the earlier lambda parameter and first the later one, the reverse
            // of the order the other branches read them in.
            0 -> Pickers.EmptyState(hasSession, second as () -> Unit, first as () -> Unit, impl, u1)
            else -> ScreenTabKt.QualityChip(first as String, hasSession, second as () -> Unit, impl, u1)
        }
    }
}

/*
 * Replays Pickers.Composer with the exact arguments it was last given, so the composition can
 * rerun that panel on its own. The two stored flag words take the place of the flags passed to
 * invoke, which are ignored.
 */
package ru.melnera.remote

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater

// Перезапуск Composer при перекомпозиции с сохранёнными аргументами.
class ChatTabUpdateLambda(
    val value: String,
    val onValueChange: (String) -> Unit,
    val attachments: List<Attach>,
    val onRemoveAttachment: (Attach) -> Unit,
    val onAttach: () -> Unit,
    val onCommands: () -> Unit,
    val quickButtons: List<QuickButton>,
    val onQuick: (QuickButton) -> Unit,
    val onQuickLongPress: (QuickButton) -> Unit,
    val onEditQuick: () -> Unit,
    val busy: Boolean,
    val onSend: () -> Unit,
    val onStop: () -> Unit,
    val changed: Int,
    val changed1: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, ignored: Int) {
        // The cast requires the composer to be a ComposerImpl, and any other Composer throws
        // ClassCastException here.
        val impl = composer as ComposerImpl
        // The first flag word gets its lowest bit set before conversion, while the second word is
        // converted unchanged.
        val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
        val updateChangedFlags1 = Updater.updateChangedFlags(changed1)
        Pickers.Composer(value, onValueChange, attachments, onRemoveAttachment, onAttach, onCommands, quickButtons, onQuick, onQuickLongPress, onEditQuick, busy, onSend, onStop, impl, updateChangedFlags, updateChangedFlags1)
    }
}

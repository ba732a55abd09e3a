/*
 * Re-runs one of two Pickers composables for the stored part when called with a composer, passing
 * flags derived from the stored changed value.
 */
package ru.melnera.remote

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

// classId 0 restarts ToolBlock, any other value restarts ReasoningBlock.
class PartBlockRestart : Lambda<Any>, Function2<Any?, Any?, Any> {
    @JvmField val classId: Int
    @JvmField val part: UiPart
    @JvmField val changed: Int

    constructor(part: UiPart, changed: Int, classId: Int) : super(2) {
        this.classId = classId
        this.part = part
        this.changed = changed
    }

    override fun invoke(p1: Any?, p2: Any?): Any {
        // p1 must be a ComposerImpl; p2 is ignored.
        val composer = p1 as ComposerImpl
        when (classId) {
            0 -> {
                // Sets bit 0 before conversion, so a stored changed of 0 is passed as 1 and 4 as
                // 5.
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                Pickers.ToolBlock(part, composer, updateChangedFlags)
            }
            else -> {
                val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
                Pickers.ReasoningBlock(part, composer, updateChangedFlags)
            }
        }
        return Unit
    }
}

/*
 * Stores the arguments of one PendingSheet call so that invoking it with a composer calls
 * PendingSheet again with the same lists and callbacks.
 */
package ru.melnera.remote

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import kotlin.jvm.internal.Lambda
import kotlin.ranges.RangesKt

/** Restart lambda that re-invokes PendingSheet with the captured arguments. */
class PendingSheetLambda(private val questions: List<PendingQuestion>, private val permissions: List<PendingPermission>, private val onAnswer: (PendingQuestion, String) -> Unit, private val onSkip: (PendingQuestion) -> Unit, private val onReply: (PendingPermission, String) -> Unit, private val changed: Int) : Lambda<Unit>(2), (ComposerImpl?, Int) -> Unit {
    /**
     * The flags argument is not used; only the stored changed value is passed on.
     */
    override fun invoke(composer: ComposerImpl?, flags: kotlin.Int) {
      // The lowest bit of changed is set before Updater.updateChangedFlags adjusts it.
      return RangesKt.PendingSheet(questions, permissions, onAnswer, onSkip, onReply, composer, Updater.updateChangedFlags((changed or 1)))
    }
}

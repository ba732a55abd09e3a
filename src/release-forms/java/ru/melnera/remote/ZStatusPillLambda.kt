/*
 * Restarts a ZStatusPill call with its stored text, color, optional trailing text, optional click
 * handler and modifier. It sends the stored changedFlags with bit 0 set through
 * updateChangedFlags; no default mask is kept for this call.
 */
package ru.melnera.remote

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import kotlin.jvm.internal.Lambda

class ZStatusPillLambda(
    private val text: String,
    private val color: Long,
    private val trailing: String?,
    private val onClick: (() -> Unit)?,
    private val modifier: Modifier,
    private val changedFlags: Int
) : Function2<ComposerImpl, Int, Unit>, Lambda<Unit>(2) {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        ZStatusPill(
            text,
            color,
            trailing,
            onClick,
            modifier,
            composer,
            Updater.updateChangedFlags(changedFlags or 0x1)
        )
    }
}

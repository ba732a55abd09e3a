/*
 * Restarts a ZCard call with its stored modifier, padding and content. It forwards changedFlags
 * with bit 0 set through updateChangedFlags and passes defaultMask unchanged, so ZCard sees the
 * same default-argument bits as on the first call.
 */
package ru.melnera.remote

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier
import kotlin.jvm.internal.Lambda

class ZCardLambda(
    private val modifier: Modifier,
    private val padding: Float,
    private val content: ComposableLambdaImpl,
    private val changedFlags: Int,
    private val defaultMask: Int
) : Function2<ComposerImpl, Int, Unit>, Lambda<Unit>(2) {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        ZCard(
            modifier,
            padding,
            content,
            composer,
            Updater.updateChangedFlags(changedFlags or 0x1),
            defaultMask
        )
    }
}

/*
 * Restarts a ZPrimaryButton call with its stored text, optional icon, enabled and loading states,
 * modifier and click handler. invoke ignores its own changed argument and ORs bit 0 into the
 * stored changedFlags before updateChangedFlags. It hands defaultMask through unchanged.
 */
package ru.melnera.remote

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import kotlin.jvm.internal.Lambda

class ZPrimaryButtonLambda(
    private val text: String,
    private val icon: ImageVector?,
    private val enabled: Boolean,
    private val loading: Boolean,
    private val modifier: Modifier,
    private val onClick: () -> Unit,
    private val changedFlags: Int,
    private val defaultMask: Int
) : Function2<ComposerImpl, Int, Unit>, Lambda<Unit>(2) {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        ZPrimaryButton(
            text,
            icon,
            enabled,
            loading,
            modifier,
            onClick,
            composer,
            Updater.updateChangedFlags(changedFlags or 0x1),
            defaultMask
        )
    }
}

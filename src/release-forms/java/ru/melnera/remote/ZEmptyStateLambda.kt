/*
 * Restarts a ZEmptyState call with the same icon, title, body, optional action label and action
 * callback. The stored changedFlags gain bit 0 before updateChangedFlags, and defaultMask passes
 * through unchanged, so defaulted parameters keep their defaults on the rerun.
 */
package ru.melnera.remote

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.vector.ImageVector
import kotlin.jvm.internal.Lambda

class ZEmptyStateLambda(
    private val icon: ImageVector,
    private val title: String,
    private val body: String,
    private val action: String?,
    private val onAction: (() -> Unit),
    private val changedFlags: Int,
    private val defaultMask: Int
) : Function2<ComposerImpl, Int, Unit>, Lambda<Unit>(2) {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        ZEmptyState(
            icon,
            title,
            body,
            action,
            onAction,
            composer,
            Updater.updateChangedFlags(changedFlags or 0x1),
            defaultMask
        )
    }
}

/*
 * Restarts a ZTextField call with the same value, change callback, label, optional placeholder,
 * monospace and numeric switches, and modifier. invoke ignores its changed argument and ORs bit 0
 * into changedFlags before updateChangedFlags. It passes defaultMask as is, so defaulted
 * parameters are still treated as defaults.
 */
package ru.melnera.remote

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import kotlin.jvm.internal.Lambda

class ZTextFieldLambda(
    private val value: String,
    private val onValueChange: (String) -> Unit,
    private val label: String,
    private val placeholder: String?,
    private val monospace: Boolean,
    private val numeric: Boolean,
    private val modifier: Modifier,
    private val changedFlags: Int,
    private val defaultMask: Int
) : Function2<ComposerImpl, Int, Unit>, Lambda<Unit>(2) {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        ZTextField(
            value,
            onValueChange,
            label,
            placeholder,
            monospace,
            numeric,
            modifier,
            composer,
            Updater.updateChangedFlags(changedFlags or 0x1),
            defaultMask
        )
    }
}

/*
 * Lays out a card body as a single column node. invoke either skips, when the changed bits and the
 * composer both allow it, or builds a column layout node with the stored padding. It sets the
 * node's measure policy, composition locals and key hash, then runs the stored content inside
 * ColumnScopeInstance. Groups and node setup must run in this exact order on every pass, because
 * the composer matches groups by position and key across recompositions.
 */
package ru.melnera.remote

import androidx.camera.core.impl.`Timebase$EnumUnboxingLocalUtility`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import kotlin.jvm.internal.Lambda

class ZCardContentLambda(
    private val padding: Float,
    private val content: ComposableLambdaImpl
) : Function2<ComposerImpl, Int, Unit>, Lambda<Unit>(2) {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        // Skipping happens only when the masked bits equal 2 and the composer allows it. For
        // example, changed = 6 gives 6 and 0xb = 2 and skips, while changed = 7 gives 3 and
        // composes.
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val modifier = OffsetKt.padding_3ABfNKs(Modifier.Companion, padding)
            composer.startReplaceableGroup(-483455358)
            val measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Companion.Start, composer)
            composer.startReplaceableGroup(-1323940314)
            val compoundKey = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalScope()
            val factory = ComposeUiNode.Companion.Constructor
            val materialized = LayoutKt.modifierMaterializerOf(modifier)
            if (composer.applier !is Applier<*>) {
                Updater.invalidApplier()
            }
            composer.startReusableNode()
            // The first composition creates a new layout node, and later passes reuse the existing
            // one. The setters below therefore run on both paths.
            if (composer.inserting) composer.createNode(factory)
            else composer.useNode()
            Updater.set_impl(composer, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
            Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
            // store the compound key hash on the node when it is new or has changed
            if (composer.inserting || composer.rememberedValue() != compoundKey) {
                `Timebase$EnumUnboxingLocalUtility`.m(compoundKey, composer, compoundKey, setCompositeKeyHash)
            }
            `Timebase$EnumUnboxingLocalUtility`.m(0, materialized, SkippableUpdater(composer), composer, 2058660585)
            content.invoke(ColumnScopeInstance, composer, 6)
            `Timebase$EnumUnboxingLocalUtility`.m(composer, false, true, false, false)
        }
    }
}

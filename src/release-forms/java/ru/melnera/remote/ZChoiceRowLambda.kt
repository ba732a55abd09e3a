/*
 * One restart lambda shared by four composable calls, chosen by classId: 0 reruns ZChoiceRow, 1
 * reruns MathKt.`_access$SkippableItem_JVlU9Rs`, 2 reruns DpKt.LazyLayoutPinnableItem, and any
 * other value reruns AndroidView. Each constructor fixes classId (to 1, to the caller's value, or
 * to 3) and fills the untyped fields, which invoke casts back to the types its branch needs. The
 * incoming changed argument is never read; the stored flags, with bit 0 set, go through
 * updateChangedFlags instead.
 */
package ru.melnera.remote

import android.content.Context
import android.view.View
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.foundation.lazy.layout.LazyLayoutPinnedItemList
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpKt
import androidx.compose.ui.viewinterop.AndroidView_androidKt
import kotlin.jvm.internal.Lambda
import kotlin.math.MathKt

class ZChoiceRowLambda : Function2<ComposerImpl, Int, Unit>, Lambda<Unit> {
    /**
     * Must agree with what the constructor stored. For example, branch 0 casting options to
     * List<String> while it holds a LazyListItemProviderImpl would throw ClassCastException.
     */
    private val classId: Int
    private val options: Any?
    private val modifier: Any?
    private val selected: Int
    private val onSelect: Any?
    private val changedFlags: Int
    constructor(
        options: LazyListItemProviderImpl,
        modifier: Any?,
        selected: Int,
        onSelect: Any?,
        changedFlags: Int
    ) : super(2) {
        classId = 1
        this.options = options
        this.modifier = modifier
        this.selected = selected
        this.onSelect = onSelect
        this.changedFlags = changedFlags
    }
    /**
     * The only constructor that takes classId from the caller, and so the only way to reach
     * branches 0 and 2. The caller must supply values whose runtime types match the casts in that
     * branch.
     */
    constructor(
        options: Any?,
        selected: Int,
        modifier: Any?,
        onSelect: Function<*>,
        changedFlags: Int,
        classId: Int
    ) : super(2) {
        this.classId = classId
        this.options = options
        this.selected = selected
        this.modifier = modifier
        this.onSelect = onSelect
        this.changedFlags = changedFlags
    }
    // For the AndroidView restart, selected carries the changed flags and changedFlags the default mask
    constructor(
        onSelect: Function1<*, *>,
        modifier: Modifier,
        options: Function1<*, *>,
        selected: Int,
        changedFlags: Int
    ) : super(2) {
        classId = 3
        this.onSelect = onSelect
        this.modifier = modifier
        this.options = options
        this.selected = selected
        this.changedFlags = changedFlags
    }
    override fun invoke(composer: ComposerImpl, changed: Int) {
        when (classId) {
            0 ->
            ZChoiceRow(
                    options as List<String>, selected, modifier
                        as Modifier, onSelect as (Int) -> Unit, composer,
                    Updater.updateChangedFlags(changedFlags or 0x1)
                )
            1 ->
            MathKt.`_access$SkippableItem_JVlU9Rs`(
                    options as LazyListItemProviderImpl, modifier, selected, onSelect,
                    composer, Updater.updateChangedFlags(changedFlags or 0x1)
                )
            // For classId 2, the modifier field carries a LazyLayoutPinnedItemList rather than a
            // Modifier, and onSelect carries the item's ComposableLambdaImpl.
            2 ->
            DpKt.LazyLayoutPinnableItem(
                    options, selected, modifier as LazyLayoutPinnedItemList,
                    onSelect as ComposableLambdaImpl, composer,
                    Updater.updateChangedFlags(changedFlags or 0x1)
                )
            else ->
            AndroidView_androidKt.AndroidView(
                    onSelect
                        as (Context) -> View, modifier as Modifier, options
                        as (View) -> Unit, composer,
                    Updater.updateChangedFlags(selected or 0x1), changedFlags
                )
        }
    }
}

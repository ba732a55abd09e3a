/*
 * Holds two Compose lambdas in one class: invoke dispatches on classId, which is fixed by the
 * constructor that ran. In the card branch, a remembered click handler toggles the expanded state;
 * a column then holds a row with an optional spinner, the title or tool name, a colored status and
 * an expand icon, and when expanded adds the input, a selectable output and the truncated error.
 * In the text field branch, remembered callbacks and scrollable states are chained into a
 * scrollable modifier that invoke returns. Every startReplaceableGroup is paired with an end call,
 * so group calls must stay balanced when editing either branch.
 */
package ru.melnera.remote

import androidx.camera.core.impl.`Timebase$EnumUnboxingLocalUtility`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.gestures.DefaultScrollableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableKt
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.`ScrollableStateKt$rememberScrollableState$1$1`
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.`TextFieldScrollKt$textFieldScrollable$2$wrappedScrollableState$1$1`
import androidx.compose.foundation.text.TextFieldScrollerPosition
import androidx.compose.foundation.text.selection.SimpleLayoutKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.`Recomposer$effectJob$1$1`
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.text.font.SystemFontFamily
import androidx.compose.ui.unit.LayoutDirection
import androidx.media3.common.FileTypes
import androidx.media3.common.text.SpanUtil
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda

// classId 0 draws the tool card content; classId 1 builds the scrollable modifier of a text field,
// where the fields hold the scroller position, the enabled flag and the interaction source.
class `ChatTabKt$ToolBlock$1` : Lambda<Any>, Function3<Any?, Any?, Any?, Any> {
    @JvmField val classId: Int
    /**
     * Typed Any because it holds a MutableState<Boolean> for classId 0 and a
     * TextFieldScrollerPosition for classId 1; invoke casts it by classId, so the two must stay in
     * step.
     */
    @JvmField val expanded: Any
    @JvmField val running: Boolean
    /**
     * Holds a UiPart for classId 0 and a MutableInteractionSourceImpl for classId 1; the same cast
     * rule applies.
     */
    @JvmField val part: Any

    /**
     * Builds the classId 1 lambda; arity 3 matches invoke, and the arguments land in fields by
     * position, not by field name.
     */
    constructor(position: TextFieldScrollerPosition, enabled: Boolean, interactionSource: MutableInteractionSourceImpl) : super(3) {
        this.classId = 1
        this.expanded = position
        this.running = enabled
        this.part = interactionSource
    }

    /**
     * Builds the classId 0 card lambda; the argument order (state, part, running) differs from the
     * field order.
     */
    constructor(expanded: MutableState<Boolean>, part: UiPart, running: Boolean) : super(3) {
        this.classId = 0
        this.expanded = expanded
        this.part = part
        this.running = running
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
        return when (classId) {
            0 -> {
                val composer = p2 as ComposerImpl
                val flags = (p3 as Number).toInt()
                // Skips the whole body only when the composer is skipping and the masked flags
                // equal exactly 16; for example, flags 0x10 can skip, while 0x11 or 0x50 always
                // recompose.
                if ((flags and 0x51) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val companion = `Modifier$Companion`.`$$INSTANCE`
                    val modifier = SizeKt.fillMaxWidth(companion, 1.0f)
                    composer.startReplaceableGroup(-207957742)
                    val state = expanded as MutableState<Boolean>
                    val changed = composer.changed(state)
                    var clickHandler = composer.rememberedValue()
                    // Creates the toggle once and again only when the state object itself changes,
                    // so recompositions with the same state reuse the stored lambda.
                    if (changed || clickHandler === `Composer$Companion`.Empty) {
                        clickHandler = { state.value = !state.value }
                        composer.updateRememberedValue(clickHandler)
                    }
                    val onClick = clickHandler as Function0<*>
                    // Closes the group opened for the remembered click handler before layout
                    // begins.
                    composer.end(false)
                    // Padding is applied after the clickable, so the clickable area includes the 8
                    // padding around the content.
                    val columnModifier = OffsetKt.padding_3ABfNKs(
                        ImageKt.`combinedClickable_cJG_KMw$default`(modifier, null, onClick, 63), 8f
                    )
                    composer.startReplaceableGroup(-483455358)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, `Alignment$Companion`.Start, composer)
                    composer.startReplaceableGroup(-1323940314)
                    val columnKeyHash = composer.compoundKeyHash
                    val columnLocals = composer.currentCompositionLocalScope()
                    val constructor = `ComposeUiNode$Companion`.Constructor
                    val columnContent = LayoutKt.modifierMaterializerOf(columnModifier)
                    // Checked once here and reused for the row node below; if the applier is not
                    // an Applier, invalidApplier runs and the NullPointerException stops
                    // composition.
                    val validApplier = composer.applier is Applier<*>
                    if (!validApplier) {
                        Updater.invalidApplier()
                        throw NullPointerException()
                    }
                    composer.startReusableNode()
                    // A node is created on the first composition and reused on later ones, so the
                    // setters below run against the same node.
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = `ComposeUiNode$Companion`.SetMeasurePolicy
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    val setLocals = `ComposeUiNode$Companion`.SetResolvedCompositionLocals
                    Updater.set_impl(composer, columnLocals, setLocals)
                    val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
                    // Writes the key hash only on insert or when the remembered value differs from
                    // it, so unchanged recompositions skip the update.
                    if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
                        `Timebase$EnumUnboxingLocalUtility`.m(columnKeyHash, composer, columnKeyHash, setKeyHash)
                    }
                    `Timebase$EnumUnboxingLocalUtility`.m(0, columnContent, SkippableUpdater(composer), composer, 2058660585)
                    val vertical = `Alignment$Companion`.CenterVertically
                    composer.startReplaceableGroup(693286680)
                    // Row children are laid out from the start and centered vertically, so the
                    // spinner, label, status and icon line up on their vertical centers.
                    val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, vertical, composer)
                    composer.startReplaceableGroup(-1323940314)
                    val rowKeyHash = composer.compoundKeyHash
                    val rowLocals = composer.currentCompositionLocalScope()
                    val rowContent = LayoutKt.modifierMaterializerOf(companion)
                    if (!validApplier) {
                        Updater.invalidApplier()
                        throw NullPointerException()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, rowLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                        `Timebase$EnumUnboxingLocalUtility`.m(rowKeyHash, composer, rowKeyHash, setKeyHash)
                    }
                    `Timebase$EnumUnboxingLocalUtility`.m(0, rowContent, SkippableUpdater(composer), composer, 2058660585)
                    composer.startReplaceableGroup(1610789891)
                    // The 12 spinner and 6 spacer appear only while running; the separate group
                    // keeps slots stable when running toggles.
                    if (running) {
                        ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(
                            SizeKt.size_3ABfNKs(companion, 12f), 0L, 1.5f, 0L, 0, composer, 390, 26
                        )
                        OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 6f))
                    }
                    composer.end(false)
                    val part = part as UiPart
                    val title = part.title
                    // Falls back to the tool name only when the title is exactly empty; a title
                    // made of spaces is shown as is.
                    val text = if (title.length == 0) part.tool else title
                    val labelMedium = CardKt.getTypography(composer).labelMedium
                    val monospace = SystemFontFamily.Monospace
                    // Shown in monospace with the row weight modifier and at most 2 lines.
                    TextKt.Text__4IGK_g(
                        text, RowScopeInstance.`weight$default`(), 0L, 0L, null, null, monospace, 0L, null, null,
                        0L, 0, false, 2, 0, null, labelMedium, composer, 0, 3072, 57276
                    )
                    val labelSmall = CardKt.getTypography(composer).labelSmall
                    val status = part.status
                    val statusColor: Long
                    // Maps status strings to scheme colors: "error" to error, "completed" to
                    // primary, and any other value, including empty, to onSurfaceVariant; each
                    // branch has its own group key.
                    if (status == "error") {
                        composer.startReplaceableGroup(1610812189)
                        statusColor = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).error
                        composer.end(false)
                    } else if (status == "completed") {
                        composer.startReplaceableGroup(1610814463)
                        statusColor = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary
                        composer.end(false)
                    } else {
                        composer.startReplaceableGroup(1610816584)
                        statusColor = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant
                        composer.end(false)
                    }
                    TextKt.Text__4IGK_g(
                        part.status, null, statusColor, 0L, null, null, null, 0L, null, null,
                        0L, 0, false, 0, 0, null, labelSmall, composer, 0, 0, 65530
                    )
                    // The icon reflects the current expanded state: expand-less when open,
                    // expand-more when closed.
                    IconKt.Icon_ww6aTOc(
                        if (state.value) FileTypes.getExpandLess() else SpanUtil.getExpandMore(),
                        null, SizeKt.size_3ABfNKs(companion, 16f), 0L, composer, 432, 8
                    )
                    `Timebase$EnumUnboxingLocalUtility`.m(composer, false, true, false, false)
                    composer.startReplaceableGroup(-517659458)
                    // Details are drawn only while expanded; reading state.value here makes the
                    // toggle trigger recomposition of this body.
                    if (state.value) {
                        composer.startReplaceableGroup(-517659438)
                        val input = part.input
                        // Skips input that is blank or exactly "{}", so an empty JSON object is
                        // hidden but "{ }" with a space is shown.
                        if (!input.isBlank() && input != "{}") {
                            val inputStyle = CardKt.getTypography(composer).labelSmall
                            val onSurfaceVariant = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant
                            val spacing = 6f
                            // The 6 top padding sits outside the tinted background and the inner 6
                            // padding inside it, so the text sits 6 from each edge of a 7% alpha
                            // Accent box.
                            val inputModifier = OffsetKt.padding_3ABfNKs(
                                ImageKt.background_bw27NRU(
                                    OffsetKt.`padding_qDBjuR0$default`(companion, 0.0f, spacing, 0.0f, 0.0f, 13),
                                    Color.`copy_wmQWz5c$default`(0.07f, ZColor.Accent),
                                    ColorKt.RectangleShape
                                ),
                                spacing
                            )
                            TextKt.Text__4IGK_g(
                                part.input, inputModifier, onSurfaceVariant, 0L, null, null, monospace, 0L, null, null,
                                0L, 0, false, 0, 0, null, inputStyle, composer, 0, 0, 65464
                            )
                        }
                        composer.end(false)
                        composer.startReplaceableGroup(-517640672)
                        // Output is shown only when not blank, inside a SelectionContainer whose
                        // content lambda receives the part.
                        if (!part.output.isBlank()) {
                            SimpleLayoutKt.SelectionContainer(
                                null,
                                ThreadMap_jvmKt.composableLambda(composer, 520036093, `RemoteClient$2`(17, part)),
                                composer, 48
                            )
                        }
                        composer.end(false)
                        val error = part.error
                        if (!error.isBlank()) {
                            // Limits the shown error to its first 2000 characters; a
                            // 5000-character error shows characters 0 to 1999, and shorter ones
                            // are shown whole.
                            val errorText = error.take(2000)
                            val errorStyle = CardKt.getTypography(composer).labelSmall
                            val errorColor = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).error
                            TextKt.Text__4IGK_g(
                                errorText, OffsetKt.`padding_qDBjuR0$default`(companion, 0.0f, 6f, 0.0f, 0.0f, 13),
                                errorColor, 0L, null, null, null, 0L, null, null,
                                0L, 0, false, 0, 0, null, errorStyle, composer, 48, 0, 65528
                            )
                        }
                    }
                    `Timebase$EnumUnboxingLocalUtility`.m(composer, false, false, true, false)
                    // Closes the group opened before the expanded check.
                    composer.end(false)
                }
                Unit
            }
            else -> {
                val composer = p2 as ComposerImpl
                composer.startReplaceableGroup(805428266)
                val rtl = composer.consume(CompositionLocalsKt.LocalLayoutDirection) == LayoutDirection.Rtl
                val position = expanded as TextFieldScrollerPosition
                // True for vertical fields and for horizontal ones in left-to-right layout; false
                // only for a horizontal field in right-to-left layout, where Horizontal plus Rtl
                // gives false || false.
                val reverseDirection = position.`orientation$delegate`.value as Orientation == Orientation.Vertical || !rtl
                composer.startReplaceableGroup(753734506)
                val changed = composer.changed(position)
                var onScroll = composer.rememberedValue()
                val empty = `Composer$Companion`.Empty
                // The scroll callback is rebuilt only when a different position object is passed,
                // keyed by this group.
                if (changed || onScroll === empty) {
                    onScroll = `Recomposer$effectJob$1$1`(15, position)
                    composer.updateRememberedValue(onScroll)
                }
                val onDelta = onScroll as Function1<*, *>
                composer.end(false)
                composer.startReplaceableGroup(-180460798)
                // Wraps the callback in updated state so the scrollable state created once below
                // still calls the newest callback.
                val latestOnDelta = Updater.rememberUpdatedState(onDelta, composer)
                composer.startReplaceableGroup(-492369756)
                var remembered = composer.rememberedValue()
                // Created only on first composition with no key, so it survives later
                // recompositions; changes reach it through latestOnDelta.
                if (remembered === empty) {
                    val defaultState = DefaultScrollableState(`ScrollableStateKt$rememberScrollableState$1$1`(latestOnDelta, 0))
                    composer.updateRememberedValue(defaultState)
                    remembered = defaultState
                }
                composer.end(false)
                val scrollableState = remembered as ScrollableState
                composer.end(false)
                composer.startReplaceableGroup(511388516)
                // Uses a non-short-circuit or so both changed calls run and record their slots
                // every time; the wrapper is rebuilt if either input changed.
                val stateChanged = composer.changed(scrollableState) or composer.changed(position)
                var wrapped = composer.rememberedValue()
                if (stateChanged || wrapped === empty) {
                    wrapped = `TextFieldScrollKt$textFieldScrollable$2$wrappedScrollableState$1$1`(scrollableState, position)
                    composer.updateRememberedValue(wrapped)
                }
                composer.end(false)
                val wrappedState = wrapped as `TextFieldScrollKt$textFieldScrollable$2$wrappedScrollableState$1$1`
                // Scrolling is enabled only when the enabled flag is true and the position's
                // maximum is non-zero, so a field whose text fits never scrolls; the interaction
                // source comes from the part field.
                val scrollModifier = ScrollableKt.`scrollable$default`(
                    `Modifier$Companion`.`$$INSTANCE`, wrappedState,
                    position.`orientation$delegate`.value as Orientation, null,
                    running && position.`maximum$delegate`.floatValue != 0.0f, reverseDirection, null,
                    part as MutableInteractionSourceImpl
                )
                // Closes the group opened at the start of this branch, so the returned modifier is
                // built entirely inside it.
                composer.end(false)
                scrollModifier
            }
        }
    }
}

/*
 * Holds four bodies picked by classId, each giving the four captured fields a different meaning.
 * Body 0 is a save callback: it persists host, port and pin and copies them into their states.
 * Body 1 is the content of one animated content child; it registers a disposable effect keyed on
 * the visibility scope, records the child's target size and invokes the content with a remembered
 * content scope. Body 2 builds a subcompose layout from a remembered item factory and layout
 * state, with optional prefetching. The remaining body returns a cursor-drawing modifier for a
 * text field.
 */
package ru.melnera.remote

import androidx.camera.core.AspectRatio
import androidx.camera.core.impl.`Timebase$EnumUnboxingLocalUtility`
import androidx.camera.video.`Recorder$5`
import androidx.camera.view.`PreviewView$1`
import androidx.compose.animation.AnimatedContentScopeImpl
import androidx.compose.animation.AnimatedContentTransitionScopeImpl
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.AnimatedVisibilityScopeImpl
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.lazy.layout.LazyLayoutItemContentFactory
import androidx.compose.foundation.text.`CoreTextFieldKt$CoreTextField$2$1`
import androidx.compose.foundation.text.`TextFieldCursorKt$cursor$1$1`
import androidx.compose.foundation.text.TextFieldState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.layout.SubcomposeLayoutState
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import kotlin.jvm.internal.Lambda

/**
 * p1 to p3 differ per body: three strings in body 0; scope, composer and flags in body 1; state
 * holder and composer in body 2; modifier and composer otherwise.
 */
class RemoteAppNestedLambda(
    val settings: Any?,
    val hostDelegate: Any?,
    val portDelegate: Any?,
    val pinDelegate: Any?,
    // Selects which of the merged lambda bodies runs.
    val classId: Int,
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (classId) {
            0 -> {
                // p1 to p3 must be Strings. The settings get the port exactly as given, but the
                // port state falls back to 8777 when the port is blank, so a port of three spaces
                // is saved as is and shown as 8777.
                val host = p1 as String
                val port = p2 as String
                val pin = p3 as String
                (settings as AppSettings).save(host, port, pin)
                (hostDelegate as MutableState<Any?>).value = host
                (portDelegate as MutableState<Any?>).value = port.ifBlank { "8777" }
                (pinDelegate as MutableState<Any?>).value = pin
                return Unit
            }
            1 -> {
                val scope = p1 as AnimatedVisibilityScope
                val composer = p2 as ComposerImpl
                val flags = (p3 as Number).toInt()
                // Adds 4 if the scope changed or 2 if not, unless the caller already set those low
                // bits. For example flags 16 with an unchanged scope gives 18, and 18 and 0x5b is
                // 18, so the body is skipped when allowed; a changed scope gives 20, which masks
                // to 16, and runs.
                val dirty = if ((flags and 0xe) == 0) flags or (if (composer.changed(scope)) 4 else 2) else flags
                if ((dirty and 0x5b) == 18 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val list = portDelegate as SnapshotStateList<Any?>
                    val targetState = hostDelegate
                    val transitionScope = settings as AnimatedContentTransitionScopeImpl<Any?>
                    // The effect is keyed on the visibility scope, so it is disposed and run again
                    // only when a different scope arrives.
                    Updater.DisposableEffect(scope,
                        `ChatTabKt$ChatTab$16`(list, targetState, transitionScope, 2), composer)
                    // The size map entry for this state key is overwritten on every composition
                    // with the scope's current target size.
                    val targetSizeMap = transitionScope.targetSizeMap
                    targetSizeMap.put(targetState, (scope as AnimatedVisibilityScopeImpl).targetSize)
                    composer.startReplaceableGroup(-492369756)
                    var contentScope = composer.rememberedValue()
                    // One AnimatedContentScopeImpl is kept per child and passed to the content
                    // together with changed flags 0.
                    if (contentScope === Composer.Empty) {
                        contentScope = AnimatedContentScopeImpl()
                        composer.updateRememberedValue(contentScope)
                    }
                    composer.end(false)
                    (pinDelegate as Function4<Any?, Any?, Any?, Any?, Any?>)
                        .invoke(contentScope as AnimatedContentScopeImpl, targetState, composer, 0)
                }
                return Unit
            }
            2 -> {
                val holder = p1 as SaveableStateHolder
                val composer = p2 as ComposerImpl
                composer.startReplaceableGroup(-492369756)
                var factoryValue = composer.rememberedValue()
                val empty = Composer.Empty
                // The item factory is created on first composition only, so a later holder or
                // provider state does not replace it.
                if (factoryValue === empty) {
                    val itemProviderState = pinDelegate as MutableState<Any?>
                    factoryValue = LazyLayoutItemContentFactory(holder,
                        `CoreTextFieldKt$CoreTextField$2$1`(itemProviderState, 2))
                    composer.updateRememberedValue(factoryValue)
                }
                composer.end(false)
                val factory = factoryValue as LazyLayoutItemContentFactory
                composer.startReplaceableGroup(-492369756)
                var layoutStateValue = composer.rememberedValue()
                if (layoutStateValue === empty) {
                    layoutStateValue = SubcomposeLayoutState(`Recorder$5`(factory))
                    composer.updateRememberedValue(layoutStateValue)
                }
                composer.end(false)
                val layoutState = layoutStateValue as SubcomposeLayoutState
                // The conditional prefetch call sits in its own group, so the slots after it keep
                // their places whether settings is null or not.
                composer.startReplaceableGroup(-1523807258)
                val prefetchState = settings as `PreviewView$1`?
                if (prefetchState != null) {
                    AspectRatio.LazyLayoutPrefetcher(prefetchState, factory, layoutState, composer, 576)
                }
                composer.end(false)
                composer.startReplaceableGroup(511388516)
                val changed = composer.changed(factory)
                val measurePolicy = portDelegate as Function2<Any?, Any?, Any?>
                // Using or rather than || makes both changed checks run every time; the policy is
                // rebuilt when either the factory or the measure policy changed.
                val invalid = changed or composer.changed(measurePolicy)
                var policyValue = composer.rememberedValue()
                if (invalid || policyValue === empty) {
                    policyValue = `ChatTabKt$ErrorBanner$1`(factory, 6, measurePolicy)
                    composer.updateRememberedValue(policyValue)
                }
                composer.end(false)
                // hostDelegate must be a Modifier here, and the remembered policy must be a
                // two-argument function.
                LayoutKt.SubcomposeLayout(layoutState, hostDelegate as Modifier,
                    policyValue as Function2<Any?, Any?, Any?>, composer, 8)
                return Unit
            }
            else -> {
                val modifier = p1 as Modifier
                val composer = p2 as ComposerImpl
                var animatableValue = `Timebase$EnumUnboxingLocalUtility`.m(composer, 1634330012, -492369756)
                if (animatableValue === Composer.Empty) {
                    animatableValue = Animatable(1.0f)
                    composer.updateRememberedValue(animatableValue)
                }
                composer.end(false)
                val animatable = animatableValue as Animatable<Float, AnimationVector1D>
                val brush = settings as Brush
                // The cursor is only drawn when a real brush colour is set.
                val cursorVisible = !(brush is SolidColor && brush.value == Color.Unspecified)
                val result: Modifier
                // Focus, a collapsed selection and a visible brush must all hold. For example a
                // SolidColor of Color.Unspecified leaves cursorVisible false, so the plain
                // Modifier is returned.
                if ((hostDelegate as TextFieldState).hasFocus
                    && (portDelegate as TextFieldValue).selection.collapsed
                    && cursorVisible
                ) {
                    val value = portDelegate as TextFieldValue
                    // The effect restarts whenever the text or the selection changes, and it
                    // receives the remembered animatable.
                    Updater.LaunchedEffect(value.annotatedString, value.selection,
                        `TextFieldCursorKt$cursor$1$1`(animatable, null), composer)
                    val state = hostDelegate as TextFieldState
                    val cursorBrush = settings as Brush
                    val mapping = pinDelegate as OffsetMapping
                    result = ClipKt.drawWithContent(modifier,
                        `MainActivityKt$RemoteApp$10`(animatable, mapping, value, state, cursorBrush, 2))
                } else {
                    // With no cursor, the plain Modifier is returned and nothing extra is drawn.
                    result = Modifier
                }
                composer.end(false)
                return result
            }
        }
    }
}

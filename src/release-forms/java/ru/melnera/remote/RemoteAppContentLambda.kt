/*
 * Holds two composable bodies in one class, picked by classId. Both read the composer from p1 and
 * changed flags from p2, and skip all work when nothing changed. Body 0 emits a full-size layout
 * node padded below the status bar. Inside it, SetupScreen gets the current host, port and pin
 * state values, the client's status and three callbacks. Any other classId renders one child of an
 * animated content switch: it remembers the content transform, the exit transition and per-child
 * data, then passes the child to Scale.AnimatedEnterExitImpl, whose content is a nested
 * RemoteAppNestedLambda with classId 1.
 */
package ru.melnera.remote

import androidx.camera.core.impl.`Timebase$EnumUnboxingLocalUtility`
import androidx.compose.animation.AnimatedContentTransitionScopeImpl
import androidx.compose.animation.AnimatedContentTransitionScopeImpl.ChildData
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExitTransitionImpl
import androidx.compose.animation.Scale
import androidx.compose.animation.core.Transition
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.`LazyListIntervalContent$item$1`
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import kotlin.ExceptionsKt
import kotlin.jvm.internal.Lambda

/**
 * The field names fit body 0 only. In the other body, remote is the Transition, hostDelegate the
 * state key this child shows, portDelegate the transition spec, pinDelegate the transition scope,
 * editingDelegate a snapshot list and settings the child content.
 */
class RemoteAppContentLambda(
    val remote: Any?,
    val hostDelegate: Any?,
    val portDelegate: Any?,
    val pinDelegate: Any?,
    val editingDelegate: Any?,
    val settings: Any?,
    // Selects which of the merged lambda bodies runs.
    val classId: Int,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            0 -> {
                val composer = p1 as ComposerImpl
                // Skipping needs the masked flags to equal 2 and the composer to allow skipping.
                // For example p2 = 2 gives 2 and 0xb = 2, so an unchanged call is skipped, while
                // p2 = 3 gives 3 and composition runs.
                if (((p2 as Number).toInt() and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val modifier = OffsetKt.statusBarsPadding(SizeKt.FillWholeMaxSize)
                    val inputAction = `ChatTabKt$ChatTab$input$2`.`INSTANCE$5`
                    composer.startReplaceableGroup(733328855)
                    val measurePolicy = BoxKt.rememberBoxMeasurePolicy(Alignment.TopStart, false, composer)
                    composer.startReplaceableGroup(-1323940314)
                    val compoundKeyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalScope()
                    val constructor = ComposeUiNode.Constructor
                    val materializer = LayoutKt.modifierMaterializerOf(modifier)
                    // The node steps that follow need the composer's applier; without it the call
                    // throws before any node is started.
                    if (composer.applier !is Applier<*>) {
                        Updater.invalidApplier()
                        throw NullPointerException()
                    }
                    composer.startReusableNode()
                    // On first composition a new node is built from the constructor; on later
                    // passes the node already at this slot is reused.
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is written only for a new node or when the remembered hash
                    // differs, so unchanged recompositions leave it alone.
                    if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                        `Timebase$EnumUnboxingLocalUtility`.m(compoundKeyHash, composer, compoundKeyHash, setKeyHash)
                    }
                    `Timebase$EnumUnboxingLocalUtility`.m(0, materializer, SkippableUpdater(composer), composer, 2058660585)
                    // Reading each state's value during composition makes this body recompose when
                    // host, port or pin change; the casts require String values.
                    val hostState = hostDelegate as MutableState<Any?>
                    val host = hostState.value as String
                    val portState = portDelegate as MutableState<Any?>
                    val port = portState.value as String
                    val pinState = pinDelegate as MutableState<Any?>
                    val pin = pinState.value as String
                    val status = (remote as RemoteClient).status
                    composer.startReplaceableGroup(1252407058)
                    var onEditValue = composer.rememberedValue()
                    val editingState = editingDelegate as MutableState<Any?>
                    // The edit callback is built once and kept in the slot table, so SetupScreen
                    // receives the same instance on every recomposition.
                    if (onEditValue === Composer.Empty) {
                        onEditValue = `ChatTabKt$ToolBlock$1$1$1`(editingState, 5)
                        composer.updateRememberedValue(onEditValue)
                    }
                    val onEdit = onEditValue as Function0<Any?>
                    composer.end(false)
                    val appSettings = settings as AppSettings
                    // The last callback object captures the settings together with the host, port,
                    // pin and editing states.
                    ExceptionsKt.SetupScreen(host, port, pin, status, true, onEdit, inputAction,
                        `ToolsTabKt$SystemSection$2$3`(appSettings, hostState, portState, pinState, editingState),
                        composer, 1794048)
                    `Timebase$EnumUnboxingLocalUtility`.m(composer, false, true, false, false)
                }
                return Unit
            }
            else -> {
                val composer = p1 as ComposerImpl
                if (((p2 as Number).toInt() and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The content transform is computed once, by running the spec against the
                    // scope, and is then reused; later passes don't call the spec here.
                    composer.startReplaceableGroup(-492369756)
                    var transformValue = composer.rememberedValue()
                    val empty = Composer.Empty
                    val transitionSpec = portDelegate as Function1<Any?, Any?>
                    val scope = pinDelegate as AnimatedContentTransitionScopeImpl<Any?>
                    if (transformValue === empty) {
                        transformValue = transitionSpec.invoke(scope) as ContentTransform
                        composer.updateRememberedValue(transformValue)
                    }
                    composer.end(false)
                    val transform = transformValue as ContentTransform
                    val transition = remote as Transition<Any?>
                    val targetState = transition.segment.targetState
                    val stateKey = hostDelegate
                    // isTarget is the key of the exit cache below: while its value stays the same,
                    // the remembered exit is reused.
                    val isTarget: Any? = targetState == stateKey
                    composer.startReplaceableGroup(1157296644)
                    val changed = composer.changed(isTarget)
                    var exitValue = composer.rememberedValue()
                    if (changed || exitValue === empty) {
                        // Worked case: this child holds key B. While the target is B the exit is
                        // None; when the target moves to C, isTarget flips to false, changed is
                        // true, and the exit becomes the spec's initialContentExit.
                        exitValue = if (transition.segment.targetState == stateKey) {
                            ExitTransitionImpl.None
                        } else {
                            (transitionSpec.invoke(scope) as ContentTransform).initialContentExit
                        }
                        composer.updateRememberedValue(exitValue)
                    }
                    composer.end(false)
                    val exit = exitValue as ExitTransitionImpl
                    composer.startReplaceableGroup(-492369756)
                    var childDataValue = composer.rememberedValue()
                    val targetStateHolder = transition.`targetState$delegate`
                    // ChildData is created once per child, but its isTarget is assigned again
                    // after the layout modifier on every pass, including the first.
                    if (childDataValue === empty) {
                        val areEqual = stateKey == targetStateHolder.value
                        val newData = ChildData()
                        childDataValue = newData
                        newData.isTarget = areEqual
                        composer.updateRememberedValue(childDataValue)
                    }
                    composer.end(false)
                    val data = childDataValue as ChildData
                    val targetContentEnter = transform.targetContentEnter
                    val layoutModifier = LayoutKt.layout(Modifier, `RemoteClient$1`(1, transform))
                    data.isTarget = stateKey == targetStateHolder.value
                    // Chaining data after the layout modifier attaches this child's ChildData to
                    // its layout.
                    val childModifier = layoutModifier.then(data)
                    val key = `LazyListIntervalContent$item$1`(1, stateKey)
                    composer.startReplaceableGroup(841088387)
                    // The shouldDispose callback is rebuilt only when the exit transition changes.
                    val exitChanged = composer.changed(exit)
                    var disposeValue = composer.rememberedValue()
                    if (exitChanged || disposeValue === empty) {
                        disposeValue = `RemoteClient$2`(1, exit)
                        composer.updateRememberedValue(disposeValue)
                    }
                    val shouldDispose = disposeValue as Function2<Any?, Any?, Any?>
                    composer.end(false)
                    val content = settings as ComposableLambdaImpl
                    val list = editingDelegate as SnapshotStateList<Any?>
                    // The nested lambda takes scope, state key, list and content in that order,
                    // which become its settings, hostDelegate, portDelegate and pinDelegate
                    // fields.
                    val childContent = ThreadMap_jvmKt.composableLambda(composer, -616195562,
                        RemoteAppNestedLambda(scope, stateKey, list, content, 1))
                    Scale.AnimatedEnterExitImpl(remote as Transition<Any?>, key, childModifier, targetContentEnter, exit,
                        shouldDispose, childContent, composer, 12582912)
                }
                return Unit
            }
        }
    }
}

/*
 * Packs many unrelated zero-argument callbacks from Compose foundation, material3 and ui into one
 * Function0. The constructor keeps two untyped values, store and showDelete, plus a classId.
 * invoke picks a branch by classId and casts both values to the types that branch needs. Branches
 * return Unit, a Boolean, an Offset or a nullable Rect, so whoever builds an instance must know
 * which id it chose and what comes back. The casts are unchecked, so a wrong pairing of id and
 * values only fails with ClassCastException when invoked, and any unlisted id falls to the last
 * branch.
 */
package ru.melnera.remote

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast

import androidx.compose.foundation.FocusablePinnableContainerNode
import androidx.compose.foundation.relocation.BringIntoViewRequesterNode
import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.TextFieldState
import androidx.compose.foundation.text.selection.SelectionManager
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.foundation.text.selection.getMagnifierCenter
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawModifierNodeImpl
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.focus.FocusTargetNode
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.layout.LocalPinnableContainer
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.LayoutNodeLayoutDelegate
import androidx.compose.ui.node.NodeCoordinator
import androidx.compose.ui.node.SemanticsModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.node.pop
import androidx.compose.ui.node.requireOwner
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.platform.AndroidComposeViewAccessibilityDelegateCompat
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.ScrollObservationScope
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.viewinterop.AndroidViewHolder
import androidx.core.content.FileProvider

import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Library bodies (compose foundation and ui) that share the class AppActions;
 * not built. The app's ids stay in src/main/java/ru/melnera/remote/AppActions.kt.
 */
class AppActions(val store: Any?, val classId: Int, val showDelete: Any?) : kotlin.Function0<Any?> {
    /**
     * Casts to generic types such as MutableState<IntSize> cannot be checked at runtime, which is
     * why the warning is suppressed; a wrongly typed value surfaces only when its contents are
     * read.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (classId) {
            // Accessibility scroll observer: compares each axis value with the one recorded on the
            // previous call and, if either moved, refreshes the focused node's screen bounds and
            // queues scroll events for the scrolled node.
            16 -> {
                val scope = store as ScrollObservationScope
                val horizontal = scope.horizontalScrollAxisRange
                val vertical = scope.verticalScrollAxisRange
                val oldX = scope.oldXValue
                val oldY = scope.oldYValue
                // A missing axis or a missing previous value counts as no movement; for example,
                // old 100f and current 130f give deltaX 30f, which runs the update below.
                val deltaX = if (horizontal != null && oldX != null) horizontal.value() - oldX else 0f
                val deltaY = if (vertical != null && oldY != null) vertical.value() - oldY else 0f
                if (deltaX != 0f || deltaY != 0f) {
                    val accessibility = showDelete as AndroidComposeViewAccessibilityDelegateCompat
                    val virtualViewId = accessibility.semanticsNodeIdToAccessibilityVirtualNodeId(scope.semanticsNodeId)
                    // The focused id is looked up in the current node map; if that node is no
                    // longer present, the bounds refresh is skipped.
                    val focused = accessibility.currentSemanticsNodes[accessibility.focusedVirtualViewId]
                    if (focused != null) {
                        try {
                            accessibility.currentlyFocusedANI?.setBoundsInScreen(accessibility.boundsInScreen(focused))
                        } catch (e: IllegalStateException) {
                            // the focused node info can no longer be updated
                        }
                    }
                    accessibility.view.invalidate()
                    val layoutNode = accessibility.currentSemanticsNodes[virtualViewId]?.semanticsNode?.layoutNode
                    if (layoutNode != null) {
                        if (horizontal != null) {
                            // Pending events are keyed by virtual id, so a second scroll of the
                            // same node before the events are sent replaces the queued range
                            // instead of adding another.
                            accessibility.pendingHorizontalScrollEvents[virtualViewId] = horizontal
                        }
                        if (vertical != null) {
                            accessibility.pendingVerticalScrollEvents[virtualViewId] = vertical
                        }
                        accessibility.notifySubtreeAccessibilityStateChangedIfNeeded(layoutNode)
                    }
                }
                // The old values are updated even when nothing moved, so the next call always
                // compares against this call's values.
                if (horizontal != null) {
                    scope.oldXValue = horizontal.value()
                }
                if (vertical != null) {
                    scope.oldYValue = vertical.value()
                }
                Unit
            }
            15 -> {
                // Detaches an embedded Android view holder: removes it from the views handler
                // without requesting layout and drops the holder from both lookup maps.
                val view = store as AndroidComposeView
                val holder = showDelete as AndroidViewHolder
                val handler = view.androidViewsHandler
                handler.removeViewInLayout(holder)
                // The inner remove returns the layout node mapped to this holder, which is then
                // used as the key for the reverse map, keeping the two maps in step.
                handler.layoutNodeToHolder.remove(handler.holderToLayoutNode.remove(holder))
                holder.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                Unit
            }
            // Draws the coordinator's contained draw modifiers onto the supplied canvas.
            14 -> { (store as NodeCoordinator).drawContainedDrawModifiers(showDelete as Canvas); Unit }
            13 -> {
                // Places the node's outer coordinator using the position, z-index and optional
                // layer block that the measure pass delegate saved earlier.
                val layoutDelegate = store as LayoutNodeLayoutDelegate
                // Uses the placement scope of the coordinator that wraps the outer one and falls
                // back to the owner's scope when there is none; requireOwner needs the node to be
                // attached.
                val placementScope = layoutDelegate.outerCoordinator.wrappedBy?.placementScope
                    ?: layoutDelegate.layoutNode.requireOwner().placementScope
                val measurePass = showDelete as LayoutNodeLayoutDelegate.MeasurePassDelegate
                val layerBlock = measurePass.placeOuterCoordinatorLayerBlock
                with(placementScope) {
                    // Without a layer block the coordinator is placed plainly; with one,
                    // placeWithLayer passes the block on for the layer.
                    if (layerBlock == null) {
                        layoutDelegate.outerCoordinator.place(
                            measurePass.placeOuterCoordinatorPosition,
                            measurePass.placeOuterCoordinatorZIndex
                        )
                    } else {
                        layoutDelegate.outerCoordinator.placeWithLayer(
                            measurePass.placeOuterCoordinatorPosition,
                            measurePass.placeOuterCoordinatorZIndex,
                            layerBlock
                        )
                    }
                }
                Unit
            }
            12 -> {
                // Gathers semantics from every semantics modifier node of a layout node into the
                // configuration held by the ObjectRef passed as showDelete.
                val nodes = (store as LayoutNode).nodes
                // 8 is the kind mask of semantics nodes
                if ((nodes.head.aggregateChildKindSet and 8) != 0) {
                    // Walks from tail to head through parent, so nodes nearer the head are applied
                    // last.
                    var tail: Modifier.Node? = nodes.tail
                    while (tail != null) {
                        if ((tail.kindSet and 8) != 0) {
                            var node: Modifier.Node? = tail
                            var stack: MutableVector<Modifier.Node>? = null
                            while (node != null) {
                                if (node is SemanticsModifierNode) {
                                    val config = showDelete as Ref.ObjectRef<SemanticsConfiguration>
                                    // A clearing node swaps in a fresh configuration, discarding
                                    // what was gathered from the nodes visited before it, then
                                    // marks the new one as clearing.
                                    if (node.shouldClearDescendantSemantics) {
                                        config.element = SemanticsConfiguration()
                                        config.element.isClearingSemantics = true
                                    }
                                    if (node.shouldMergeDescendantSemantics) {
                                        config.element.isMergingSemanticsOfDescendants = true
                                    }
                                    with(node) { config.element.applySemantics() }
                                } else if ((node.kindSet and 8) != 0 && node is DelegatingNode) {
                                    // For a delegating node, its delegates are scanned: exactly
                                    // one semantics delegate becomes the next node directly via
                                    // continue; with more, the current node and every such
                                    // delegate are pushed onto a stack created lazily with room
                                    // for 16.
                                    var delegate = node.delegate
                                    var count = 0
                                    while (delegate != null) {
                                        if ((delegate.kindSet and 8) != 0) {
                                            count++
                                            if (count == 1) {
                                                node = delegate
                                            } else {
                                                if (stack == null) {
                                                    stack = MutableVector(arrayOfNulls<Modifier.Node>(16), 0)
                                                }
                                                if (node != null) {
                                                    stack.add(node)
                                                    node = null
                                                }
                                                stack.add(delegate)
                                            }
                                        }
                                        delegate = delegate.child
                                    }
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                // Takes the next pending node from the stack; the inner walk ends
                                // once node is null.
                                node = stack.pop()
                            }
                        }
                        tail = tail.parent
                    }
                }
                Unit
            }
            11 -> {
                (store as Ref.ObjectRef<Any?>).element = (showDelete as FocusTargetNode).fetchFocusProperties()
                Unit
            }
            // Runs the cache draw node's build block against the supplied CacheDrawScope.
            10 -> { (store as CacheDrawModifierNodeImpl).block.invoke(showDelete as CacheDrawScope); Unit }
            9 -> {
                val state = store as SheetState
                // Moving to PartiallyExpanded happens only if the drag state's confirmValueChange
                // allows it; partialExpand is then launched in the given scope without waiting,
                // and true is returned either way.
                if (state.anchoredDraggableState.confirmValueChange(SheetValue.PartiallyExpanded)) {
                    (showDelete as CoroutineScope).launch { state.partialExpand() }
                }
                true
            }
            // Gives the sheet state the current density.
            8 -> { (store as SheetState).density = showDelete as Density; Unit }
            7 -> {
                // Computes the magnifier center for a text field while a handle is dragged;
                // Offset.Unspecified at any early return means no magnifier is shown.
                val magnifierSize = (showDelete as MutableState<IntSize>).value
                val manager = store as TextFieldSelectionManager
                val center = run {
                    val dragPosition = manager.currentDragPosition ?: return@run Offset.Unspecified
                    val text = manager.state?.textDelegate?.text
                    if (text == null || text.text.isEmpty()) {
                        return@run Offset.Unspecified
                    }
                    val rawOffset = when (manager.draggingHandle) {
                        null -> return@run Offset.Unspecified
                        // The cursor and the start handle both follow selection.start.
                        Handle.Cursor, Handle.SelectionStart -> manager.value.selection.start
                        Handle.SelectionEnd -> manager.value.selection.end
                    }
                    val layoutResult = manager.state?.layoutResult ?: return@run Offset.Unspecified
                    val transformedText = manager.state?.textDelegate?.text ?: return@run Offset.Unspecified
                    // Maps the handle offset into transformed text and clamps it to that text's
                    // length; for example, offset 12 in a 10-character transformed text becomes
                    // 10.
                    val offset = manager.offsetMapping.originalToTransformed(rawOffset)
                        .coerceIn(0, transformedText.text.length)
                    val dragX = layoutResult.translateDecorationToInnerCoordinates(dragPosition).x
                    val textLayout = layoutResult.value
                    val line = textLayout.getLineForOffset(offset)
                    val lineLeft = textLayout.getLineLeft(line)
                    val lineRight = textLayout.getLineRight(line)
                    // Clamps the drag x into the line's horizontal span, using min and max because
                    // lineLeft can exceed lineRight; with a line spanning 20 to 200 and a
                    // magnifier 100 wide, a drag at 260 clamps to 200, is 60 away, more than 50,
                    // so it is hidden.
                    val centerX = dragX.coerceIn(min(lineLeft, lineRight), max(lineLeft, lineRight))
                    // hide the magnifier when the drag is too far from the line
                    if (abs(dragX - centerX) > magnifierSize.width / 2) {
                        return@run Offset.Unspecified
                    }
                    // The vertical center is the middle of the line, for example top 40 and bottom
                    // 60 give y 50.
                    val lineTop = textLayout.getLineTop(line)
                    Offset(centerX, (textLayout.getLineBottom(line) - lineTop) / 2 + lineTop)
                }
                center
            }
            6 -> {
                val magnifierSize = (showDelete as MutableState<IntSize>).value
                // Magnifier center for a selection container: no selection or no dragged handle
                // gives Unspecified, the start or end handle uses getMagnifierCenter on that
                // offset, and a cursor handle throws IllegalStateException through error.
                val manager = store as SelectionManager
                val center = run {
                    val selection = manager.selection ?: return@run Offset.Unspecified
                    when (manager.draggingHandle) {
                        null -> Offset.Unspecified
                        Handle.SelectionStart -> getMagnifierCenter(manager, magnifierSize, selection.start)
                        Handle.SelectionEnd -> getMagnifierCenter(manager, magnifierSize, selection.end)
                        Handle.Cursor -> error("SelectionContainer does not support cursor")
                    }
                }
                center
            }
            5 -> {
                (store as TextFieldState).onImeActionPerformed((showDelete as ImeOptions).imeAction)
                true
            }
            4 -> {
                val value = store as TextFieldValue
                val state = showDelete as MutableState<TextFieldValue>
                // The state is replaced only when selection or composition differ, so a value that
                // differs only in its text does not overwrite it.
                if (value.selection != state.value.selection || value.composition != state.value.composition) {
                    state.value = value
                }
                Unit
            }
            3 -> {
                (store as Rect?) ?: (showDelete as BringIntoViewRequesterNode).layoutCoordinates?.let {
                    Rect(Offset.Zero, it.size.toSize())
                }
            }
            2 -> {
                (store as Ref.ObjectRef<Any?>).element =
                    (showDelete as FocusablePinnableContainerNode).currentValueOf(LocalPinnableContainer)
                Unit
            }
            else -> {
                (store as ParcelableSnapshotMutableFloatState).floatValue = 1f
                (showDelete as MutableState<Offset>).value = Offset.Zero
                Unit
            }
        }
    }
}

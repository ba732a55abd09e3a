/*
 * Packs many small lambdas into one class: classId picks which branch invoke runs, and the diffs
 * list is the data it reads. Ids 0 and 22 fill a LazyListScope, ids 1 to 8 place Placeables in a
 * PlacementScope or forward the argument to stored functions, and the rest map an item index to a
 * lazy-list key or content type. Ids 0 and 22 create further instances over the same list for
 * their per-item functions, so indexes always refer to the same items. Every id except 3 requires
 * a non-null list.
 */
package ru.melnera.remote

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope
import androidx.compose.ui.unit.IntOffset

/**
 * classId must match the element type in diffs, because each branch casts without checking and
 * throws ClassCastException on a mismatch.
 */
internal class DiffSheetContent(
    private val classId: Int,
    private val diffs: List<Any?>?,
) : (Any?) -> Any? {
    /**
     * Covers the casts to function types, whose parameter types cannot be checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (this.classId) {
            0 ->
                {
                    val scope = p1 as LazyListScope
                    val list = this.diffs!!
                    // Id 13 keys each row by FileDiffInfo.path, and Compose requires keys to be
                    // unique within one list. Id 14 gives every row a null content type.
                    val key = DiffSheetContent(13, list) as (Int) -> Any
                    val itemContent = DiffItemContent(0, list)
                    scope.items(list.size, key, DiffSheetContent(14, list)) { index ->
                        itemContent(this, index)
                    }
                    return Unit
                }
            1 ->
                {
                    val list = this.diffs!!
                    val size = list.size
                    with(p1 as PlacementScope) {
                        // Ids 1 and 4 place every child at the parent's origin without mirroring,
                        // so children stack in list order.
                        for (i in 0 until size) {
                            (list[i] as Placeable).place(0, 0)
                        }
                    }
                    return Unit
                }
            2 ->
                {
                    val list = this.diffs!!
                    val size = list.size
                    with(p1 as PlacementScope) {
                        // placeRelative mirrors x in right-to-left layouts, so at x 0 a child
                        // lines up with the parent's right edge there.
                        for (i in 0 until size) {
                            (list[i] as Placeable).placeRelative(0, 0)
                        }
                    }
                    return Unit
                }
            3 ->
                {
                    // Placeables paired with their offsets; a missing list places nothing
                    val list = this.diffs
                    with(p1 as PlacementScope) {
                        // A null list places nothing, unlike the other placement ids, which throw.
                        if (list != null) {
                            val size = list.size
                            for (i in 0 until size) {
                                // Each element pairs a Placeable with its IntOffset, and place
                                // ignores layout direction.
                                val pair = list[i] as Pair<*, *>
                                (pair.first as Placeable).place(pair.second as IntOffset)
                            }
                        }
                    }
                    return Unit
                }
            4 ->
                {
                    val list = this.diffs!!
                    val size = list.size
                    with(p1 as PlacementScope) {
                        for (i in 0 until size) {
                            (list[i] as Placeable).place(0, 0)
                        }
                    }
                    return Unit
                }
            5 ->
                {
                    val list = this.diffs!!
                    val size = list.size
                    // p1 is passed uncast to each stored function in order, and their results are
                    // discarded.
                    for (i in 0 until size) {
                        (list[i] as (Any?) -> Any?).invoke(p1)
                    }
                    return Unit
                }
            6 ->
                {
                    val list = this.diffs!!
                    val size = list.size
                    with(p1 as PlacementScope) {
                        // Like ids 2 and 7, but each child is placed with its own graphics layer.
                        for (i in 0 until size) {
                            (list[i] as Placeable).placeRelativeWithLayer(0, 0)
                        }
                    }
                    return Unit
                }
            7 ->
                {
                    val list = this.diffs!!
                    val size = list.size
                    with(p1 as PlacementScope) {
                        for (i in 0 until size) {
                            (list[i] as Placeable).placeRelative(0, 0)
                        }
                    }
                    return Unit
                }
            8 ->
                {
                    val list = this.diffs!!
                    with(p1 as PlacementScope) {
                        // For an empty list lastIndex is -1, so the range is empty and this
                        // behaves like ids 2 and 7.
                        for (i in 0..list.lastIndex) {
                            (list[i] as Placeable).placeRelative(0, 0)
                        }
                    }
                    return Unit
                }
            9 ->
                {
                    val info = this.diffs!![p1 as Int] as AgentInfo
                    return info.name
                }
            10 ->
                {
                    // The content-type ids read the element only so that an out-of-range index
                    // throws, then return null so all rows share one content type.
                    this.diffs!![p1 as Int]
                    return null
                }
            11 ->
                {
                    val info = this.diffs!![p1 as Int] as CommandInfo
                    return info.name
                }
            12 ->
                {
                    this.diffs!![p1 as Int]
                    return null
                }
            13 ->
                {
                    val info = this.diffs!![p1 as Int] as FileDiffInfo
                    return info.path
                }
            14 ->
                {
                    this.diffs!![p1 as Int]
                    return null
                }
            15 ->
                {
                    val hit = this.diffs!![p1 as Int] as FileHit
                    return hit.path
                }
            16 ->
                {
                    this.diffs!![p1 as Int]
                    return null
                }
            17 ->
                {
                    val info = this.diffs!![p1 as Int] as ModelInfo
                    return info.key
                }
            18 ->
                {
                    this.diffs!![p1 as Int]
                    return null
                }
            19 ->
                {
                    val session = this.diffs!![p1 as Int] as OcSession
                    return session.id
                }
            20 ->
                {
                    this.diffs!![p1 as Int]
                    return null
                }
            21 ->
                {
                    this.diffs!![p1 as Int]
                    return null
                }
            22 ->
                {
                    val scope = p1 as LazyListScope
                    val list = this.diffs!!
                    val itemContent = DiffItemContent(1, list)
                    // Rows get no keys here, so Compose identifies them by position.
                    scope.items(list.size, null, DiffSheetContent(21, list)) { index ->
                        itemContent(this, index)
                    }
                    return Unit
                }
            23 ->
                {
                    val message = this.diffs!![p1 as Int] as UiMessage
                    return message.id
                }
            24 ->
                {
                    this.diffs!![p1 as Int]
                    return null
                }
            25 ->
                {
                    val window = this.diffs!![p1 as Int] as PcWindow
                    return window.handle
                }
            26 ->
                {
                    this.diffs!![p1 as Int]
                    return null
                }
            27 ->
                {
                    val entry = this.diffs!![p1 as Int] as RemoteEntry
                    // Keys combine name and path with no separator, e.g. name "notes" and path
                    // "/docs" give "notes/docs".
                    return entry.name + entry.path
                }
            28 ->
                {
                    this.diffs!![p1 as Int]
                    return null
                }
            else ->
                {
                    // Covers every id above 28 as well as negative ids, keying entries by name
                    // alone.
                    val entry = this.diffs!![p1 as Int] as RemoteEntry
                    return entry.name
                }
        }
    }
}

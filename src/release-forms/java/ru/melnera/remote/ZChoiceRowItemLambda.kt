/*
 * A no-argument callback that branches on classId. With 0, it passes index to the stored (Int) ->
 * Unit and returns Unit. Otherwise, it returns the line holding offset index in the stored
 * SelectableInfo's text layout.
 */
package ru.melnera.remote

import androidx.compose.foundation.text.selection.SelectableInfo
import kotlin.jvm.internal.Lambda

class ZChoiceRowItemLambda(
    private val index: Int,
    private val classId: Int,
    private val onSelect: Any
) : Function0<Any?>, Lambda<Any?>(0) {
    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                (onSelect as (Int) -> Unit)(index)
                return Unit
            }
            else -> return (onSelect as SelectableInfo).textLayoutResult
                .getLineForOffset(index)
        }
    }
}

/*
 * One callable type stands in for several single-argument lambdas chosen by classId, each reusing
 * dialogId as its captured Long: a dialog-id equality predicate, a cursor-handle drawer with a
 * packed colour, and a semantics writer with a packed position. The file-level suppression lets it
 * reach Compose's internal text-selection members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ru.melnera.remote.msg

import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.selection.SelectionHandleAnchor
import androidx.compose.foundation.text.selection.SelectionHandleInfo
import androidx.compose.foundation.text.selection.SelectionHandleInfoKey
import androidx.compose.foundation.text.selection.createHandleImage
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsConfiguration

/**
 * Общий класс нескольких однопараметровых лямбд, выбираемых по [classId]:
 * предикаты «диалог с этим id» (0, 3, 4 и остальные), отрисовка маркера курсора
 * с цветом из [dialogId] (1) и семантика маркера курсора в позиции [dialogId] (2).
 */
internal class HandleFilter(
    private val dialogId: Long,
    private val classId: Int,
) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? {
        when (classId) {
            // Predicate cases cast arg without checking, so an element of another type throws
            // ClassCastException.
            0 -> return (arg as MsgDialog).id == dialogId
            1 -> {
                val scope = arg as CacheDrawScope
                val radius = scope.size.width / 2f
                val bitmap = scope.createHandleImage(radius)
                // Here dialogId is a packed Color value; SrcIn tints only the handle image's
                // opaque pixels.
                val handleFilter = BlendModeColorFilter(Color(dialogId.toULong()), BlendMode.SrcIn)
                return scope.onDrawWithContent {
                    drawContent()
                    drawImage(bitmap, colorFilter = handleFilter)
                }
            }
            // Here dialogId is a packed Offset, recorded as the cursor handle's position in the
            // semantics.
            2 -> {
                (arg as SemanticsConfiguration)[SelectionHandleInfoKey] =
                    SelectionHandleInfo(Handle.Cursor, Offset(dialogId), SelectionHandleAnchor.Middle, true)
                return Unit
            }
            3 -> return (arg as MsgAdminDialog).id == dialogId
            4 -> return (arg as MsgDialog).id == dialogId
            else -> return (arg as MsgDialog).id == dialogId
        }
    }
}

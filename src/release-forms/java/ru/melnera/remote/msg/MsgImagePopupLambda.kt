/*
 * Function object that, when invoked with a Composer, calls Popup again with the stored position
 * provider, nullable dismiss callback, properties and content. It passes the stored changed flags,
 * with the lowest bit set, through updateChangedFlags, and passes the stored default mask as is.
 * This lets the popup be composed again with the same arguments.
 */
package ru.melnera.remote.msg

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

private class MsgImagePopupLambda(
    private val positionProvider: PopupPositionProvider,
    private val onDismissRequest: (() -> Unit)?,
    private val properties: PopupProperties,
    private val content: @Composable () -> Unit,
    private val changed: Int,
    private val default: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        Popup(positionProvider, onDismissRequest, properties, content, p1, updateChangedFlags(changed or 1), default)
    }
}

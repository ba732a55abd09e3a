/*
 * Composable label that draws the fixed text "вами" at 12 sp. It uses the accent color while the
 * state holds null and the muted color once it holds any number.
 */
package ru.melnera.remote.msg

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp
import ru.melnera.remote.ZColor

private class MsgLoginSendLabel(private val state: State<Int?>) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text("вами", color = (if (state.value == null) ZColor.Accent else ZColor.Muted), fontSize = 12.sp)
    }
}

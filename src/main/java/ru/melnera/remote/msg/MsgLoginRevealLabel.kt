/*
 * Composable label that reads the reveal state on each composition. It shows "скрыть" while the
 * state is true and "показать" otherwise, in muted 12 sp text.
 */
package ru.melnera.remote.msg

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp
import ru.melnera.remote.ZColor

internal class MsgLoginRevealLabel(private val reveal: State<Boolean>) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text((if (reveal.value) "скрыть" else "показать"), color = ZColor.Muted, fontSize = 12.sp)
    }
}

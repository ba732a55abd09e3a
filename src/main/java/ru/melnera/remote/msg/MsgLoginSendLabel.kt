package ru.melnera.remote.msg

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp
import ru.melnera.remote.ZColor

private class MsgLoginSendLabel(private val state: State<Int?>) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        // The colour is the accent only while state is null; any value, zero included, mutes it.
        Text("вами", color = (if (state.value == null) ZColor.Accent else ZColor.Muted), fontSize = 12.sp)
    }
}

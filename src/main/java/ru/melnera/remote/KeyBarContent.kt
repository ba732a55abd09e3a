/*
 * Lays out the remote key bar as a full-width row of eight hold-to-press buttons, with a thin
 * divider between the arrow group and the paging group. KeyBar enables the row from
 * remote.connected. Each HoldKeyButton owns a pressed flag: holdKeyButtonPointerBlock writes it
 * and sends key events to the RemoteClient, and the button reads it to choose its colors.
 * TransportHeader is a separate status line made of a dot, a label and an icon.
 */
package ru.melnera.remote

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.FirstPage
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.LastPage
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

// Key codes are Windows virtual-key codes.
@Composable
fun KeyBarRow(remote: RemoteClient, enabled: Boolean) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // All eight keys share weight 1, so they split the width left over after the fixed 1dp
        // divider and the 6dp gaps equally.
        val keyModifier = Modifier.weight(1f)
        // Buttons appear left to right in call order. Each call pairs a key code with its icon and
        // label, so reordering must move all three together.
        HoldKeyButton(remote, 37, Icons.Rounded.KeyboardArrowLeft, "Влево", enabled, keyModifier)
        HoldKeyButton(remote, 38, Icons.Rounded.KeyboardArrowUp, "Вверх", enabled, keyModifier)
        HoldKeyButton(remote, 40, Icons.Rounded.KeyboardArrowDown, "Вниз", enabled, keyModifier)
        HoldKeyButton(remote, 39, Icons.Rounded.KeyboardArrowRight, "Вправо", enabled, keyModifier)
        // The divider is unweighted, so its width stays fixed at 1dp.
        Box(
            Modifier.size(width = 1.dp, height = 26.dp).background(ZColor.LineSoft)
        )
        HoldKeyButton(remote, 33, Icons.Rounded.ExpandLess, "Страница вверх", enabled, keyModifier)
        HoldKeyButton(remote, 34, Icons.Rounded.ExpandMore, "Страница вниз", enabled, keyModifier)
        HoldKeyButton(remote, 36, Icons.Rounded.FirstPage, "В начало", enabled, keyModifier)
        HoldKeyButton(remote, 35, Icons.Rounded.LastPage, "В конец", enabled, keyModifier)
    }
}

/**
 * The dot is accent-coloured when enabled and warning-coloured otherwise. The trailing icon has no
 * content description, so accessibility services read only the label.
 */
@Composable
fun TransportHeader(label: String, enabled: Boolean) {
    Row(
        Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(6.dp)
                .background(
                    color = if (enabled) ZColor.Accent else ZColor.Warning,
                    shape = CircleShape,
                )
        )
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = ZColor.Text,
            modifier = Modifier.padding(start = 7.dp),
        )
        Icon(
            Icons.Rounded.Tune,
            contentDescription = null,
            tint = ZColor.TextSoft,
            modifier = Modifier.padding(start = 6.dp).size(14.dp),
        )
    }
}

/** The key bar under the screen: held arrows and paging keys, live while connected. */
@Composable
fun KeyBar(remote: RemoteClient) = KeyBarRow(remote, remote.connected)

/** A key that stays down on the PC while it is held here. */
@Composable
fun HoldKeyButton(remote: RemoteClient, virtualKey: Int, icon: ImageVector, label: String, enabled: Boolean, modifier: Modifier) {
    // Each button remembers its own flag, so holding one key never highlights another.
    val pressed = remember { mutableStateOf(false) }
    // The pointerInput keys are enabled and virtualKey, and a change to either cancels and
    // restarts the handler. A new remote or pressed alone does not restart it; the running block
    // keeps the objects it was built with.
    Box(
        modifier
            .height(40.dp)
            .background(if (pressed.value) ZColor.AccentSoft else ZColor.SurfaceAlt, RoundedCornerShape(10.dp))
            .pointerInput(enabled, virtualKey, block = holdKeyButtonPointerBlock(enabled, remote, virtualKey, pressed)),
        contentAlignment = Alignment.Center,
    ) {
        // Disabled takes priority: the icon tint is Faint even while pressed, and only an enabled
        // button shows Accent when held. The label serves as the content description.
        Icon(icon, label, tint = if (!enabled) ZColor.Faint else if (pressed.value) ZColor.Accent else ZColor.Text)
    }
}

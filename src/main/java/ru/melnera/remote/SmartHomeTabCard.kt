/*
 * Draws the quick-launch button and connects it to smartHomeTabBoxLaunch. Only statusState and
 * busyState decide how the button looks and whether it responds: it is clickable when the last
 * status says connected and no launch is running. A tap starts smartHomeTabBoxLaunch in the
 * caller's scope. That call sets busyState during the agent request, shows a toast, waits four
 * seconds and then refreshes status into the same states. The row recomposes as those values
 * change, and the composable itself never writes them.
 */
package ru.melnera.remote

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Quick-launch section: the "Карусель" button, enabled while the box is connected and idle. */
@Composable
internal fun ColumnScope.SmartHomeTabCard(
    ctx: Context,
    statusState: MutableState<BoxStatus?>,
    busyState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
    scope: CoroutineScope,
    api: AgentApi,
) {
    ZSectionLabel("Быстрый запуск")
    Spacer(Modifier.height(4.dp))
    Text(
        "Открывает канал в Wink одним нажатием, громкость сохраняется",
        style = MaterialTheme.typography.labelSmall,
        color = ZColor.Muted,
    )
    Spacer(Modifier.height(12.dp))

    // A null status, as before any refresh has filled it in, counts as disconnected, because null
    // == true is false.
    val isConnected = statusState.value?.connected == true
    // Busy covers only the agent call. smartHomeTabBoxLaunch clears it before its four-second
    // wait, so the button can be tapped again while the follow-up refresh is still pending.
    val canTap = isConnected && !busyState.value

    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(
                Brush.linearGradient(listOf(ZColor.Accent.copy(alpha = 0.22f), ZColor.AccentSoft))
            )
            .border(1.dp, ZColor.Accent.copy(alpha = 0.45f), RoundedCornerShape(14.dp))
            .clickable(enabled = canTap) {
                // The click lambda is not a suspend context, so the work runs in the passed scope.
                // Cancelling that scope also drops the pending delay and refresh.
                scope.launch {
                    smartHomeTabBoxLaunch(
                        api,
                        ctx,
                        busyState,
                        statusState,
                        errorState,
                        loadingState,
                    )
                }
            },
    ) {
        // Reading busyState here swaps the play icon for a spinner for exactly as long as the
        // agent call is in flight.
        if (busyState.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
                color = ZColor.Accent,
            )
        } else {
            Icon(
                Icons.Rounded.PlayCircle,
                contentDescription = null,
                tint = ZColor.Accent,
                modifier = Modifier.size(22.dp),
            )
        }
        Spacer(Modifier.width(10.dp))
        Column {
            Text("Карусель", fontWeight = FontWeight.SemiBold, color = ZColor.Text,
                style = MaterialTheme.typography.labelLarge)
            Text("канал 008 · Wink", style = MaterialTheme.typography.labelSmall, color = ZColor.Muted)
        }
    }
}

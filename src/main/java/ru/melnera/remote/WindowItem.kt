/*
 * Renders the rows of the windows sheet. WindowsList returns a LazyListScope builder that adds one
 * WindowItem per PcWindow, keyed by its handle so rows keep their state when the list changes.
 * Each row hands the caller's scope, api, context and close callback to windowsSheetActivate when
 * tapped.
 */
package ru.melnera.remote

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DesktopWindows
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// One row of the windows list: tapping it focuses the window on the PC and closes the sheet.
@Composable
fun WindowItem(
    window: PcWindow,
    scope: CoroutineScope,
    api: AgentApi,
    context: Context,
    onClose: () -> Unit
) {
    // clip comes before clickable so the press ripple stays inside the rounded corners. padding
    // comes after it, so the padded area is tappable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable {
                // Launched in the caller's scope, so the job's lifetime follows that scope rather
                // than this row.
                scope.launch { windowsSheetActivate(api, window, context, onClose) }
            }
            .padding(horizontal = 8.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.DesktopWindows, contentDescription = null, tint = ZColor.Accent, modifier = Modifier.size(18.dp))
        // weight(1f) gives the text the width left beside the icon, so long titles wrap instead of
        // widening the row.
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            Text(window.title, color = ZColor.Text, maxLines = 2, style = MaterialTheme.typography.bodyMedium)
            // A blank process name, such as "" or "  ", shows a dash.
            val proc = window.process.ifBlank { "—" }
            // A minimized window from process "app.exe" reads "app.exe · свёрнуто".
            val mini = if (window.minimized) " · свёрнуто" else ""
            Text("$proc$mini", color = ZColor.Muted, style = MaterialTheme.typography.labelSmall)
        }
    }
    // The divider sits outside the Row, so it is drawn full width under every row, the last one
    // included.
    HorizontalDivider(color = ZColor.LineSoft.copy(alpha = 0.5f))
}

/** The rows of the windows sheet's list. */
fun WindowsList(windows: List<PcWindow>, scope: CoroutineScope, api: AgentApi, onClose: () -> Unit, context: Context): LazyListScope.() -> Unit = {
    items(windows, key = { it.handle }) { WindowItem(it, scope, api, context, onClose) }
}

/*
 * Draws a one-line download strip driven by the updater's progress flow: a fixed label, the
 * percent and a disabled toggle. Progress is collected as Compose state that starts at 0, so the
 * strip stays indeterminate until the first positive value arrives.
 */
package ru.melnera.remote

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun UpdateProgressStrip(updater: Updater) {
    val tb = tokens.typo.body
    val p by updater.progress.collectAsState(initial = 0)
    // Zero or below means no percent is known yet: the percent text is empty and the toggle gets
    // loading = true; a value of 37 shows "37%" instead.
    val indeterminate = p <= 0
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(
            "скачиваем…", style = tb.copy(fontSize = 12.sp),
            color = tokens.palette.textSecondary, fontFamily = GeistMono, maxLines = 1,
            overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f)
        )
        Text(
            if (indeterminate) "" else "$p%", style = tb.copy(fontSize = 12.sp),
            color = tokens.palette.textSecondary, fontFamily = GeistMono, maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Always on and disabled with a no-op handler, so taps do nothing; only its loading flag
        // changes, following indeterminate.
        ZToggle(on = true, loading = indeterminate, onToggle = {}, disabled = true, size = 24.dp)
    }
}

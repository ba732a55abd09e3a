/*
 * Renders a bordered, rounded card whose bold summary header toggles a collapsible monospace
 * detail section, with caller-supplied actions below. The expanded flag is local remembered state,
 * so only this card's header tap changes it.
 */
package ru.melnera.remote

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ToolBlock(summary: String, detail: String, actions: @Composable () -> Unit) {
    // Starts collapsed; because both strings are keys, new summary or detail resets the card to
    // collapsed.
    var expanded by remember(summary, detail) { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                border = BorderStroke(1.dp, ZColor.Line),
                shape = RoundedCornerShape(16.dp),
            )
            .background(color = ZColor.Surface, shape = RoundedCornerShape(16.dp))
            .padding(10.dp),
    ) {
        // The whole header row is the tap target, not just the chevron.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Toggling works even when detail is blank: no chevron is drawn, yet expanding
                    // still shows the blank text.
                    expanded = !expanded
                },
        ) {
            // Weight 1f gives the summary the remaining width, so the chevron stays at the right
            // edge.
            Text(
                text = summary,
                color = ZColor.Text,
                style = TextStyle(fontWeight = FontWeight.ExtraBold),
                modifier = Modifier.weight(1f),
            )
            // isNotBlank treats whitespace-only detail as absent, so no chevron is drawn for it.
            if (detail.isNotBlank()) {
                // The arrow points up when open and down when closed; a null contentDescription
                // marks it as decorative for accessibility.
                Icon(
                    imageVector = if (expanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
                    contentDescription = null,
                    tint = ZColor.Muted,
                    modifier = Modifier.size(20.dp),
                )
            }
        }
        if (expanded) {
            // SelectionContainer lets the user select and copy the detail text.
            SelectionContainer {
                Text(
                    text = detail,
                    fontFamily = FontFamily.Monospace,
                    fontSize = 14.sp,
                    softWrap = true,
                    color = ZColor.Muted,
                )
            }
        }
        // Actions render below the header and detail whether or not the card is expanded.
        actions()
    }
}

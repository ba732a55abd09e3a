/*
 * Renders the computer-connection form as the body of a caller's column: a host field, a port
 * field and a PIN field side by side, a connect button, an optional QR-scan link and an optional
 * status line. The caller owns the three MutableState holders. Each field writes its edits
 * straight into its holder, and because composition reads each .value, the card recomposes on
 * every keystroke. The button passes the current three strings to onConnect as typed, with no
 * trimming or parsing.
 */
package ru.melnera.remote

import androidx.compose.foundation.background
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Link
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Lambda content for the computer-setup card. Updating the three inputs from
// the keyboard rewrites the held strings, which recomposes this section.
class SetupComputerCard(
    private val showBack: Boolean,
    private val onConnect: (host: String, port: String, pin: String) -> Unit,
    private val onScanQr: (() -> Unit)?,
    private val status: String,
    private val hostValue: MutableState<String>,
    private val portValue: MutableState<String>,
    private val pinValue: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Makes the caller's ColumnScope the receiver, so the children below are laid out by that
        // column as if this were a ColumnScope extension.
        with(scope) {
        ZSectionLabel("Компьютер")
        Spacer(Modifier.height(10.dp))

        ZTextField(
            value = hostValue.value,
            onValueChange = { hostValue.value = it },
            label = "IP-адрес",
            placeholder = "192.168.1.10",
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )

        // Both fields carry weight(1f), so they split the width left after the 10dp spacer
        // equally; for example, a 300dp-wide row gives each field (300 - 10) / 2 = 145dp.
        Row(
            modifier = Modifier.padding(top = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The port is passed on as a raw string; nothing here checks that it is a number or in
            // range, and an empty value still reaches onConnect.
            ZTextField(
                value = portValue.value,
                onValueChange = { portValue.value = it },
                label = "Порт",
                placeholder = "8777",
                singleLine = true,
                numeric = true,
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(10.dp))
            ZTextField(
                value = pinValue.value,
                onValueChange = { pinValue.value = it },
                label = "PIN",
                placeholder = "000000",
                singleLine = true,
                numeric = true,
                modifier = Modifier.weight(1f),
            )
        }

        Spacer(Modifier.height(16.dp))
        ZPrimaryButton(
            text = if (showBack) "Сохранить" else "Подключиться",
            icon = Icons.Rounded.Link,
            enabled = hostValue.value.isNotBlank() && pinValue.value.isNotBlank(),
            onClick = { onConnect(hostValue.value, portValue.value, pinValue.value) },
        )

        // The scan link is left out entirely when no onScanQr callback is supplied, rather than
        // being shown disabled.
        if (onScanQr != null) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(onClick = { onScanQr() }) {
                    Text("Сканировать QR-код", style = MaterialTheme.typography.labelLarge)
                }
            }
        }

        // A blank or whitespace-only status hides the whole row, including the dot.
        if (status.isNotBlank()) {
            Row(
                modifier = Modifier.padding(top = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The 6dp dot uses ZColor.Success only when the status contains "Подключено" in
                // any letter case; every other non-blank status gets ZColor.Warning.
                Box(
                    Modifier.size(6.dp).background(
                        if (status.contains("Подключено", ignoreCase = true)) ZColor.Success else ZColor.Warning,
                        CircleShape
                    )
                )
                Text(
                    status,
                    modifier = Modifier.padding(start = 6.dp),
                    color = ZColor.Muted,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        }
    }
}

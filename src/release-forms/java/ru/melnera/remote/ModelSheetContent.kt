/*
 * Three composables: a model picker body, a menu host and a smart-home refresh button. The picker
 * shows a search field bound to shared state above a lazy list of models grouped under provider
 * headers, and reports a tapped model through onSelect. The menu host turns a menu choice into a
 * page target and closes the menu. The refresh button runs the smart-home call on the given scope
 * and writes its result into status.
 */
package ru.melnera.remote

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AssistChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.melnera.remote.msg.MsgStore

/** Model sheet body: search field and models grouped by provider. */
@Composable
fun ModelSheetContent(
    search: MutableState<String>,
    grouped: Map<String, List<ModelInfo>>,
    selected: ModelInfo?,
    onSelect: (ModelInfo) -> Unit,
) {
    // Each keystroke goes into search; the list below reads grouped only, never search.
    OutlinedTextField(
        value = search.value,
        onValueChange = { search.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Поиск") },
        singleLine = true,
    )
    // Caps the list at 480 dp so long model lists scroll inside it instead of stretching the
    // sheet.
    LazyColumn(Modifier.heightIn(max = 480.dp)) {
        // Each provider yields one header item followed by one row per model, in the map's
        // iteration order.
        grouped.forEach { (group, models) ->
            item { Text(group, color = ZColor.Muted, fontSize = 11.sp) }
            items(models) { model ->
                TextButton(onClick = { onSelect(model) }) {
                    // Uses ModelInfo's equals, so a null selected highlights no row.
                    Text(model.id, color = if (model == selected) ZColor.Accent else ZColor.Text)
                }
            }
        }
    }
}

@Composable
fun MenuHost(
    client: RemoteClient,
    store: OcStore,
    page: MutableState<String?>,
    menuOpen: MutableState<Boolean>,
) {
    // The chosen target is stored in page before menuOpen is cleared.
    MenuScreen(client, store) { target ->
        page.value = target
        menuOpen.value = false
    }
}

@Composable
fun SmartHomeActionButton(
    scope: CoroutineScope,
    status: MutableState<String?>,
    api: AgentApi,
    context: Context,
) {
    // Each tap launches a separate coroutine; if calls overlap, whichever finishes last sets
    // status.
    TextButton(onClick = {
        scope.launch { status.value = api.smartHome(context) }
    }) { Text("Обновить") }
}

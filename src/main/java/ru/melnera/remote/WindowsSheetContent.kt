/*
 * Renders the windows bottom sheet from state the caller owns. It shows a header with the
 * foreground window and a refresh button, then one of: a spinner, an error, an empty notice or the
 * window list. Each MutableState parameter is read and written through property delegates, so
 * writes here update the caller's state and recompose this body. Refresh runs on the given scope:
 * it sets the loading flag, clears the error, replaces the list from api.windows() and clears the
 * flag in finally.
 */
package ru.melnera.remote

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Body of the bottom sheet that lists the computer's open windows. */
@Composable
internal fun ColumnScope.WindowsSheetContent(
    foregroundDelegate: MutableState<String>,
    scope: CoroutineScope,
    loadingDelegate: MutableState<Boolean>,
    api: AgentApi,
    windowsDelegate: MutableState<List<PcWindow>>,
    errorDelegate: MutableState<String?>,
    context: Context,
    onClose: () -> Unit
) {
    // Only foreground is read-only here; the other three delegates are vars because the refresh
    // handler writes them.
    val foreground by foregroundDelegate
    var isRefreshing by loadingDelegate
    var windows by windowsDelegate
    var error by errorDelegate
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp).padding(bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "Окна компьютера",
                    color = ZColor.Text,
                    style = MaterialTheme.typography.titleLarge
                )
                Text(
                    text = if (foreground.isNotBlank()) "Сейчас активно: $foreground" else "Нажмите, чтобы переключиться",
                    color = ZColor.Muted,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            IconButton(
                onClick = {
                    scope.launch {
                        // Setting the flag and clearing the old error before the request keeps a
                        // stale error message from showing while a new load runs.
                        isRefreshing = true
                        error = null
                        try {
                            windows = api.windows().second
                        } catch (e: Exception) {
                            // A failure keeps the previous list. A null message becomes an empty
                            // string, which is still non-null, so the error branch shows with
                            // nothing after the colon.
                            error = e.message.orEmpty()
                        } finally {
                            // Runs on success and failure alike, so the loading flag cannot stay
                            // set after the request ends.
                            isRefreshing = false
                        }
                    }
                },
                content = { Icon(Icons.Filled.Refresh, contentDescription = null) }
            )
        }
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 10.dp),
            color = ZColor.LineSoft
        )

        // Branches are checked in order, so their order sets priority. For example, refreshing
        // with three windows already loaded skips the spinner and keeps the list, while an error
        // hides even a non-empty list.
        when {
            isRefreshing && windows.isEmpty() -> {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(30.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = ZColor.Accent,
                        strokeWidth = 2.dp
                    )
                }
            }

            error != null -> {
                Text(
                    text = "Не удалось получить окна: $error",
                    color = ZColor.Danger,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // Reached only when there is no error and no loading-with-empty-list, so this shows
            // when the agent returned no windows or nothing has been loaded yet.
            windows.isEmpty() -> {
                Text(
                    text = "Открытых окон не найдено",
                    color = ZColor.Muted,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            else -> {
                // The height cap bounds the lazy list inside the sheet's column. The item content
                // comes from WindowsList, which gets the same scope, api, context and onClose.
                LazyColumn(
                    modifier = Modifier.heightIn(max = 420.dp),
                    content = WindowsList(
                        windows = windows,
                        scope = scope,
                        api = api,
                        onClose = onClose,
                        context = context
                    )
                )
            }
        }
    }
}

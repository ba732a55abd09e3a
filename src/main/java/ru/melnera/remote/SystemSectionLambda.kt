package ru.melnera.remote

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Сохраняет хост, порт и ключ; пустой порт заменяется на 8777. */
class SystemSectionLambda(
    private val settings: AppSettings,
    private val host: MutableState<String>,
    private val port: MutableState<String>,
    private val token: MutableState<String>,
    private val remoteConfigured: MutableState<Boolean>,
) : (String, String, String) -> Unit {
    /**
     * Arguments are host, port and key, in that order; settings receive them unchanged, a blank
     * port included.
     */
    override fun invoke(h: String, p: String, k: String) {
        settings.save(h, p, k)
        host.value = h
        // Only the in-memory port gets the 8777 default; the saved port stays blank.
        port.value = if (p.isBlank()) "8777" else p
        token.value = k
        // Any save clears the configured flag, even if nothing changed.
        remoteConfigured.value = false
    }
}

/** Карточка «Буфер обмена»: взять буфер с ПК или отправить на ПК. */
@Composable
fun ColumnScope.ClipboardCardContent(
    scope: CoroutineScope,
    context: Context,
    clipboard: ClipboardManager,
    api: AgentApi,
    clipboardPreview: MutableState<String?>,
) {
    ZSectionLabel("Буфер обмена")
    Spacer(Modifier.height(10.dp))
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        ToolAction(
            icon = Icons.Filled.ContentCopy,
            label = "Взять с ПК",
            modifier = Modifier.weight(1f),
            onClick = { scope.launch {
                // Runs in the caller's scope, so it is cancelled together with that scope.
                clipboardPullAction(context, clipboard, api, clipboardPreview)
            } },
        )
        // The phone clipboard is read at click time, before the coroutine starts; with no text, an
        // empty string is sent.
        ToolAction(
            icon = Icons.Filled.ContentPaste,
            label = "Отправить на ПК",
            modifier = Modifier.weight(1f),
            onClick = {
                val text = clipboard.getText()?.text.orEmpty()
                scope.launch {
                    clipboardPushAction(context, text, api)
                }
            },
        )
    }
    // Set only by a successful pull, so an empty or failed pull leaves the earlier preview
    // visible.
    clipboardPreview.value?.let { prev ->
        Text(
            text = "На ПК: $prev",
            modifier = Modifier.padding(top = 8.dp),
            color = ZColor.Faint,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/** Нижний лист: первый ожидающий запрос разрешения, иначе первый вопрос. */
@Composable
fun ColumnScope.PendingRequestsSheetContent(
    pendingPermission: List<OcPermission>,
    onPermissionReply: (OcPermission, String) -> Unit,
    pendingQuestion: List<OcQuestion>,
    onQuestionAnswer: (OcQuestion, List<String>) -> Unit,
    onQuestionSkip: (OcQuestion) -> Unit,
) {
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier
            .fillMaxWidth(1f)
            .verticalScroll(scrollState)
            .padding(bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Permission requests take priority; a question is shown only when none is pending, and
        // two empty lists show nothing.
        pendingPermission.firstOrNull()?.let { perm ->
            Pickers.PermissionCard(
                perm,
                { reply -> onPermissionReply(perm, reply) },
            )
        } ?: pendingQuestion.firstOrNull()?.let { q ->
            QuestionCard(
                q,
                { answers -> onQuestionAnswer(q, answers) },
                { onQuestionSkip(q) },
            )
        }
    }
}

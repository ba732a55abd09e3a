/*
 * Draws one of four Compose column bodies behind a single Function3 object that Compose can call
 * with a ColumnScope, a Composer and change flags: an event log sheet, a status card for a
 * connected box, a set of power command buttons, and an update sheet. The three untyped
 * constructor slots are read differently by each body. With classId 0 they hold log entries, a
 * clipboard and a Context; with 1, three MutableState holders; with 2, a CoroutineScope, an
 * AgentApi and a Context; with any other value, an UpdateState, an Updater and a Context. invoke
 * wraps a dispatch on classId in a composable lambda and runs it with the given composer. The
 * caller must pair each classId with arguments of the matching types, or the casts throw
 * ClassCastException during composition.
 */
package ru.melnera.remote

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.CloudDownload
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.PowerSettingsNew
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material.icons.rounded.Tv
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Column content shared by several screens; classId selects which one is drawn.
class SheetAndCardContents(
    private val entries: Any,
    private val clipboard: Any,
    private val context: Any,
    private val classId: Int,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Shows a header with the entry count and three action icons, then either a placeholder line
     * or a scrolling list. Because size and isEmpty are read from a SnapshotStateList, adding or
     * removing entries recomposes this sheet.
     */
    @Composable
    private fun logSheet(column: ColumnScope) {
                            // The cast checks only that the object is a SnapshotStateList. An
                            // element that is not a LogEntry fails later, when it is handed to
                            // LogRow.
                            @Suppress("UNCHECKED_CAST")
                            val entries = entries as SnapshotStateList<LogEntry>
                            // In this branch the clipboard and context slots must hold a
                            // ClipboardManager and an Android Context; any other object throws
                            // here, before anything is drawn.
                            val clipboard = clipboard as ClipboardManager
                            val context = this.context as Context
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 18.dp)
                                    .padding(bottom = 26.dp),
                            ) {
                                // The title column has weight 1f, so it takes all width left after
                                // the three fixed action icons and pushes them to the trailing
                                // edge.
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text("Журнал", color = ZColor.Text, style = MaterialTheme.typography.titleLarge)
                                        // The count is entries.size at this recomposition; for
                                        // example, three entries read "Ошибки и события · 3
                                        // записей".
                                        Text(
                                            "Ошибки и события · ${entries.size} записей",
                                            color = ZColor.Muted,
                                            style = MaterialTheme.typography.labelSmall,
                                        )
                                    }
                                    // The AppActions object is built and invoked inside the click
                                    // handler, so nothing is created until the copy icon is
                                    // pressed.
                                    LogAction(Icons.Rounded.ContentCopy) { AppActions(clipboard, 23, context)() }
                                    // Share and clear receive only the Context; this sheet passes
                                    // them none of the entries.
                                    LogAction(Icons.Rounded.Share) { shareLog(context) }
                                    LogAction(Icons.Rounded.DeleteOutline) { clearLog(context) }
                                }
                                HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp), color = ZColor.LineSoft)
                                // With zero entries a single placeholder text replaces the list,
                                // so no empty LazyColumn is laid out.
                                if (entries.isEmpty()) {
                                    Text("Пока ничего не записано", color = ZColor.Muted, style = MaterialTheme.typography.bodySmall)
                                } else {
                                    // heightIn(max = 460.dp) caps the list, so a long log scrolls
                                    // inside the sheet instead of stretching it, while a short log
                                    // takes only the height its rows need.
                                    LazyColumn(
                                        modifier = Modifier.fillMaxWidth().heightIn(max = 460.dp),
                                        verticalArrangement = Arrangement.spacedBy(6.dp),
                                    ) {
                                        // No key is given to items, so rows are tracked by their
                                        // position in the list.
                                        items(entries) { entry -> LogRow(entry) }
                                    }
                                }
                            }
    }

    /**
     * Builds the box card: an icon tile, a name, one status line and a connection dot. The three
     * values are read through property delegation, so each read goes to MutableState.value and any
     * change recomposes the card.
     */
    @Composable
    internal fun smartHome(column: ColumnScope) {
                            // In this branch the slots hold state holders rather than what their
                            // names suggest: entries is the box status, clipboard is the last
                            // error text, and context is the loading flag.
                            @Suppress("UNCHECKED_CAST")
                            val status by entries as MutableState<BoxStatus?>
                            @Suppress("UNCHECKED_CAST")
                            val lastError by clipboard as MutableState<String?>
                            @Suppress("UNCHECKED_CAST")
                            val loading by context as MutableState<Boolean>
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(
                                    modifier = Modifier.size(40.dp).background(ZColor.AccentSoft, RoundedCornerShape(12.dp)),
                                    contentAlignment = Alignment.Center,
                                ) { Icon(Icons.Rounded.Tv, null, modifier = Modifier.size(22.dp), tint = ZColor.Accent) }
                                Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                                    // The name falls back to "Приставка" when deviceName is null,
                                    // blank, or the literal text "null"; a device that reports its
                                    // name as "null" still shows the fallback.
                                    Text(status?.deviceName?.takeIf { it.isNotBlank() && it != "null" } ?: "Приставка", color = ZColor.Text, style = MaterialTheme.typography.titleMedium)
                                    // A non-null lastError takes priority and also turns the line
                                    // red. Otherwise a connected box shows its foreground app:
                                    // first its entry in appNames, then the raw foreground value,
                                    // then "неизвестно" if that is null or blank. A missing or
                                    // disconnected status shows "нет связи". The !! is reached
                                    // only after connected == true, so status is non-null there.
                                    Text(
                                        lastError ?: if (status?.connected == true) appNames[status!!.foreground] ?: status!!.foreground.orEmpty().ifBlank { "неизвестно" } else "нет связи",
                                        color = if (lastError != null) ZColor.Danger else ZColor.Muted,
                                        style = MaterialTheme.typography.labelSmall,
                                        maxLines = 1,
                                    )
                                }
                                // The spinner shows only while loading before any status exists;
                                // once a status has arrived, later reloads keep showing the dot.
                                if (loading && status == null) {
                                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = ZColor.Accent, strokeWidth = 2.dp)
                                } else {
                                    // The dot is green only when connected is true; both a null
                                    // status and connected == false give the danger colour.
                                    Box(
                                        modifier = Modifier.size(8.dp).background(if (status?.connected == true) ZColor.Success else ZColor.Danger, CircleShape),
                                    )
                                }
                            }
    }

    /**
     * Lays out five power buttons, two rows of two and then one full-width button. Each one sends
     * a single command string through api.power.
     */
    @Composable
    internal fun systemSection(column: ColumnScope) {
                            // Here the slots hold a CoroutineScope, an AgentApi and a Context, in
                            // that order.
                            val scope = entries as CoroutineScope
                            val api = clipboard as AgentApi
                            val context = this.context as Context
                            ZSectionLabel("Питание")
                            Spacer(Modifier.height(10.dp))
                            // Both buttons carry weight(1f), so each gets half of the row width
                            // after the 8dp gap.
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                                // The click launches a coroutine in the given scope, so api.power
                                // runs there and not in the click callback. The success toast
                                // appears only if power returns without throwing; any exception
                                // becomes the failure toast. Each tap launches its own coroutine
                                // and sends the command again.
                                ToolAction(
                                    icon = Icons.Rounded.PowerSettingsNew,
                                    label = "Блокировка",
                                    modifier = Modifier.weight(1f),
                                    onClick = { scope.launch { runCatching { api.power("LOCKALL"); toast(context, "Команда отправлена") }.onFailure { toast(context, "Не удалось отправить") } } },
                                )
                                // Only the command string differs between these buttons. The
                                // toasts are the same for all of them, so a toast does not say
                                // which command was sent.
                                ToolAction(
                                    icon = Icons.Rounded.PowerSettingsNew,
                                    label = "Сон",
                                    modifier = Modifier.weight(1f),
                                    onClick = { scope.launch { runCatching { api.power("SLEEP"); toast(context, "Команда отправлена") }.onFailure { toast(context, "Не удалось отправить") } } },
                                )
                            }
                            Row(modifier = Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                                ToolAction(
                                    icon = Icons.Rounded.Refresh,
                                    label = "Перезагрузка",
                                    modifier = Modifier.weight(1f),
                                    onClick = { scope.launch { runCatching { api.power("REBOOT"); toast(context, "Команда отправлена") }.onFailure { toast(context, "Не удалось отправить") } } },
                                )
                                // Shutdown uses the same icon as lock, sleep and cancel; only the
                                // label tells them apart.
                                ToolAction(
                                    icon = Icons.Rounded.PowerSettingsNew,
                                    label = "Выключить",
                                    modifier = Modifier.weight(1f),
                                    onClick = { scope.launch { runCatching { api.power("SHUTDOWN"); toast(context, "Команда отправлена") }.onFailure { toast(context, "Не удалось отправить") } } },
                                )
                            }
                            // fillMaxWidth stretches this button across both columns, and its top
                            // padding matches the 8dp spacing used between the rows above.
                            ToolAction(
                                icon = Icons.Rounded.PowerSettingsNew,
                                label = "Отменить завершение",
                                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                                onClick = { scope.launch { runCatching { api.power("CANCELAUTOLOGOFF"); toast(context, "Команда отправлена") }.onFailure { toast(context, "Не удалось отправить") } } },
                            )
    }

    /**
     * Builds a fixed header, then one body per UpdateState subtype, then the release notes while a
     * download is running or ready, then a status block read from the Updater's fields. The
     * buttons only call check, download or install on the Updater; which body is drawn depends
     * entirely on the state passed in.
     */
    @Composable
    internal fun updateSheet(column: ColumnScope) {
                            val state = entries as UpdateState
                            val updater = clipboard as Updater
                            val context = this.context as Context
                            Column(
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 28.dp),
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Box(
                                        modifier = Modifier.size(38.dp).background(ZColor.AccentSoft, RoundedCornerShape(12.dp)),
                                        contentAlignment = Alignment.Center,
                                    ) { Icon(Icons.Rounded.SystemUpdate, null, modifier = Modifier.size(20.dp), tint = ZColor.Accent) }
                                    Column(modifier = Modifier.padding(start = 12.dp)) {
                                        Text("Обновление", color = ZColor.Text, style = MaterialTheme.typography.titleLarge)
                                        // The installed-version line is literal text and does not
                                        // change with the update state.
                                        Text("Установлено 0.37 · сборка 37", color = ZColor.Muted, style = MaterialTheme.typography.labelSmall)
                                    }
                                }
                                HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp), color = ZColor.LineSoft)

                                // Per-state body.
                                when (val s = state) {
                                    is UpdateState.Checking -> Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        // While checking, only a text line is shown, with no
                                        // button, so another check cannot be started from this
                                        // sheet during one.
                                        Text("Проверяю сервер обновлений…", color = ZColor.TextSoft, style = MaterialTheme.typography.bodyMedium)
                                    }

                                    is UpdateState.Idle -> Column {
                                        Text("Проверка ещё не выполнялась", color = ZColor.TextSoft, style = MaterialTheme.typography.bodyMedium)
                                        Spacer(Modifier.height(12.dp))
                                        // updater::check is bound to this Updater instance, so
                                        // every tap calls check on the same object.
                                        ZPrimaryButton("Проверить обновления", Icons.Rounded.CloudDownload, onClick = updater::check)
                                    }

                                    is UpdateState.UpToDate -> Column {
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            Icon(Icons.Rounded.CheckCircle, null, modifier = Modifier.size(18.dp), tint = ZColor.Success)
                                            Text("У вас последняя версия", color = ZColor.Text, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(start = 8.dp))
                                        }
                                        // Start padding 26dp equals the 18dp icon plus the 8dp
                                        // text padding, which lines the version up under the
                                        // message text.
                                        Text("Версия ${s.versionName}", color = ZColor.Muted, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(start = 26.dp, top = 4.dp))
                                        Spacer(Modifier.height(16.dp))
                                        ZPrimaryButton("Проверить снова", Icons.Rounded.Refresh, onClick = updater::check)
                                    }

                                    is UpdateState.Available -> Column {
                                        Text("Доступна версия ${s.info.versionName}", color = ZColor.Text, style = MaterialTheme.typography.titleMedium)
                                        // Notes appear only when non-blank. The top padding
                                        // belongs to the Text, so blank notes leave no gap.
                                        if (s.info.notes.isNotBlank()) {
                                            Text(
                                                s.info.notes,
                                                color = ZColor.TextSoft,
                                                style = MaterialTheme.typography.bodySmall,
                                                modifier = Modifier.padding(top = 6.dp),
                                            )
                                        }
                                        Spacer(Modifier.height(16.dp))
                                        // Download is the only action offered here; an install
                                        // button appears only once the state becomes Ready.
                                        ZPrimaryButton("Скачать обновление", Icons.Rounded.CloudDownload, onClick = updater::download)
                                    }

                                    is UpdateState.Downloading -> Column {
                                        Text("Скачиваю ${s.info.versionName}", color = ZColor.Text, style = MaterialTheme.typography.titleMedium)
                                        // The progress lambda is read when the indicator draws and
                                        // is treated as a 0-to-1 fraction.
                                        LinearProgressIndicator(
                                            progress = { s.progress },
                                            modifier = Modifier.fillMaxWidth().padding(top = 12.dp).height(4.dp),
                                            color = ZColor.Accent,
                                            trackColor = ZColor.LineSoft,
                                        )
                                        // The percentage is truncated toward zero: progress 0.999
                                        // gives 99.9 and shows "99%", and only 1.0 shows "100%".
                                        Text("${(s.progress * 100).toInt()}%", color = ZColor.Accent, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 8.dp))
                                    }

                                    is UpdateState.Ready -> Column {
                                        Text("Готово к установке", color = ZColor.Text, style = MaterialTheme.typography.titleMedium)
                                        Text("Версия ${s.info.versionName} скачана", color = ZColor.TextSoft, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp))
                                        Spacer(Modifier.height(16.dp))
                                        // install needs the Context, so a lambda is used here
                                        // instead of a bound method reference.
                                        ZPrimaryButton("Установить", Icons.Rounded.SystemUpdate, onClick = { updater.install(context) })
                                    }

                                    is UpdateState.Failed -> Column {
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            Icon(Icons.Rounded.ErrorOutline, null, modifier = Modifier.size(18.dp), tint = ZColor.Danger)
                                            Text("Не удалось проверить обновление", color = ZColor.Text, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(start = 8.dp))
                                        }
                                        // The same 26dp start padding aligns s.message under the
                                        // heading text. The retry button below calls check, not
                                        // download.
                                        Text(s.message, color = ZColor.Muted, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(start = 26.dp, top = 6.dp))
                                        Spacer(Modifier.height(16.dp))
                                        ZPrimaryButton("Повторить", Icons.Rounded.Refresh, onClick = updater::check)
                                    }
                                }
                                // A new version downloads by itself, so its notes stay in view while
                                // it downloads and once it is ready.
                                when (val s = state) { is UpdateState.Downloading -> s.info; is UpdateState.Ready -> s.info; else -> null }
                                    ?.notes?.takeIf { it.isNotBlank() }
                                    ?.let { Text(it, color = ZColor.TextSoft, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 10.dp)) }

                                // Status log — always shown, after the state body.
                                Spacer(Modifier.height(16.dp))
                                HorizontalDivider(color = ZColor.LineSoft)
                                Spacer(Modifier.height(10.dp))
                                // A lastCheckedAt of 0L means no check has run yet. Any other
                                // value is treated as epoch milliseconds and formatted as day,
                                // short month name and 24-hour time in the device locale, with no
                                // year.
                                ZKeyValue(
                                    "Последняя проверка",
                                    if (updater.lastCheckedAt == 0L) "ещё не было"
                                    else SimpleDateFormat("d MMM, HH:mm", Locale.getDefault()).format(Date(updater.lastCheckedAt)),
                                )
                                // A blank manifestUrl shows "не настроен" instead of an empty
                                // value.
                                ZKeyValue("Сервер", updater.manifestUrl.ifBlank { "не настроен" })
                                // The error row depends only on updater.lastError, not on the
                                // UpdateState, so it can appear alongside any of the bodies above.
                                updater.lastError?.let { ZKeyValue("Ошибка", it) }
                                Spacer(Modifier.height(6.dp))
                                // This text describes a fixed schedule; this sheet itself starts
                                // no checks or downloads except when a button is tapped.
                                Text(
                                    "Проверка идёт при запуске, при возврате в приложение и каждые 15 минут. Новая версия скачивается автоматически, установка — по кнопке.",
                                    color = ZColor.Faint,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
    }

    /**
     * The change flags may arrive as any Number and are narrowed to Int.
     */
    override fun invoke(columnScope: Any?, composer: Any?, changed: Any?): Any? {
        // A new lambda is built on each invoke and captures this, so each branch reads the
        // constructor slots at the moment it composes.
        val content: @Composable (ColumnScope) -> Unit = { column ->
            when (classId) {
                // Only 0, 1 and 2 choose a specific body; every other classId, including
                // negatives, falls through to the update sheet.
                0 -> { logSheet(column) }

                1 -> { smartHome(column) }

                2 -> { systemSection(column) }

                else -> { updateSheet(column) }
            }
        }
        // A composable lambda runs as a plain function that also takes the composer and the change flags.
        @Suppress("UNCHECKED_CAST")
        (content as (Any?, Composer, Int) -> Unit).invoke(columnScope as ColumnScope, composer as Composer, (changed as Number).toInt())
        // The UI is emitted through the composer as a side effect; Unit is returned only to
        // satisfy Function3's Any? result.
        return Unit
    }
}

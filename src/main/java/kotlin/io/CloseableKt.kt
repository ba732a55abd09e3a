package kotlin.io

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Chat
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.DesktopWindows
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.MonitorHeart
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.media3.common.C
import androidx.media3.common.util.ParsableByteArray

import java.io.Closeable
import java.io.IOException
import java.security.SecureRandom

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager

import kotlin.Lazy
import kotlin.SynchronizedLazyImpl
import kotlin.UnsafeLazyImpl
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

import okhttp3.OkHttpClient
import okhttp3.Protocol

import org.json.JSONObject

import ru.melnera.remote.AgentApi
import ru.melnera.remote.Devc
import ru.melnera.remote.FingerprintTrustManager
import ru.melnera.remote.MenuEntry
import ru.melnera.remote.OcStore
import ru.melnera.remote.RemoteClient
import ru.melnera.remote.ServicesSheetBody
import ru.melnera.remote.Svc
import ru.melnera.remote.TlsTrustHostnameVerifier
import ru.melnera.remote.Win
import ru.melnera.remote.WindowsSheetBody
import ru.melnera.remote.ZColor
import ru.melnera.remote.ZLog
import ru.melnera.remote.msg.MsgInvite
import ru.melnera.remote.msg.MsgMessage
import ru.melnera.remote.msg.MsgUser

fun <T> lazy(initializer: () -> T): SynchronizedLazyImpl<T> = SynchronizedLazyImpl(initializer)

/** Ленивое значение без синхронизации между потоками. */
fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = UnsafeLazyImpl(initializer)

/** Карточка раздела со словесным статусом и цветной иконкой. */
@Composable
fun MenuCard(entry: MenuEntry, onClick: () -> Unit) {
    val shape = RoundedCornerShape(20.dp)
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(
                Brush.linearGradient(
                    listOf(entry.accent.copy(alpha = 0.14f), ZColor.Surface, ZColor.Surface)
                )
            )
            .border(1.dp, ZColor.LineSoft, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(52.dp)
                .background(entry.accent.copy(alpha = 0.16f), RoundedCornerShape(16.dp))
                .border(1.dp, entry.accent.copy(alpha = 0.32f), RoundedCornerShape(16.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(entry.icon, null, Modifier.size(26.dp), tint = entry.accent)
        }
        Column(Modifier.weight(1f).padding(horizontal = 14.dp)) {
            Text(entry.title, color = ZColor.Text, style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold, maxLines = 1)
            Text(entry.subtitle, color = ZColor.Muted, style = MaterialTheme.typography.labelSmall,
                maxLines = 2)
            Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(6.dp).background(entry.statusColor, CircleShape))
                Spacer(Modifier.width(6.dp))
                Text(entry.status, color = ZColor.TextSoft, style = MaterialTheme.typography.labelSmall,
                    maxLines = 1)
            }
        }
        Icon(Icons.Rounded.ChevronRight, "Открыть", Modifier.size(22.dp), tint = ZColor.Faint)
    }
}

/** Стартовое меню: список разделов. Выбор раздела передаётся в onOpen. */
@Composable
fun MenuScreen(client: RemoteClient, store: OcStore, onOpen: (String) -> Unit) {
    val entries = listOf(
        MenuEntry(
            "remote", "Удалённый доступ", "Экран, мышь, клавиатура и зум",
            Icons.Rounded.DesktopWindows, ZColor.Accent,
            if (client.connected) "${client.fps.toInt()} fps · ${client.status}" else client.status,
            if (client.connected) ZColor.Success else ZColor.Danger,
        ),
        MenuEntry(
            "opencode", "OpenCode", "Задачи агенту и наблюдение за работой",
            Icons.Rounded.Chat, ZColor.Sky,
            when {
                store.busy -> store.phase.ifBlank { "работает" }
                store.currentSession != null -> store.currentSession?.title.orEmpty()
                else -> "нет активной сессии"
            },
            if (store.busy) ZColor.Warning else ZColor.Success,
        ),
        MenuEntry(
            "messenger", "Мессенджер", "Чаты, код приглашения и админка",
            Icons.Rounded.Forum, Color(0xFF8B7CFF),
            "PrivMsg", ZColor.Muted,
        ),
        MenuEntry(
            "tools", "Инструменты", "Файлы, задачи и управление компьютером",
            Icons.Rounded.Folder, ZColor.Sand,
            "файлы · канбан · питание · буфер", ZColor.Muted,
        ),
        MenuEntry(
            "home", "Умный дом", "Приставка, громкость и перезагрузка",
            Icons.Rounded.Home, Color(0xFFB69CFF),
            "SberBox", ZColor.Muted,
        ),
        MenuEntry(
            "services", "Состояние систем", "Агент, OpenCode, обновления и устройства",
            Icons.Rounded.MonitorHeart, ZColor.Success,
            if (client.connected) "всё на связи" else "агент недоступен",
            if (client.connected) ZColor.Success else ZColor.Danger,
        ),
    )
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Разделы", color = ZColor.Muted, style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.padding(start = 4.dp, bottom = 2.dp))
        for (e in entries) {
            MenuCard(e, remember(onOpen, e) { { onOpen(e.id) } })
        }
        Spacer(Modifier.height(6.dp))
        Text("Один раз настроенное подключение работает для всех разделов",
            color = ZColor.Faint, style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 6.dp))
    }
}

/** Листок с состоянием служб и устройств агента. */
@Composable
fun ServicesSheet(api: AgentApi, onClose: () -> Unit) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    var services by remember { mutableStateOf<List<Svc>>(emptyList()) }
    var devices by remember { mutableStateOf<List<Devc>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    suspend fun reload() {
        loading = true
        runCatching { api.services() }
            .onSuccess {
                services = it
                error = null
            }
            .onFailure { error = it.message }
        // Ошибка устройств не трогает прежний список
        runCatching { api.devices() }.onSuccess { devices = it }
        loading = false
    }

    LaunchedEffect(Unit) {
        reload()
    }
    ModalBottomSheet(onDismissRequest = onClose, sheetState = sheetState, containerColor = ZColor.Surface) {
        ServicesSheetBody(scope, loading, api, services, error, devices)
    }
}

/** Листок со списком окон. */
@Composable
fun WindowsSheet(api: AgentApi, onClose: () -> Unit) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    var windows by remember { mutableStateOf<List<Win>>(emptyList()) }
    var banner by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    suspend fun reload() {
        loading = true
        runCatching { api.windows() }
            .onSuccess { (first, list) ->
                banner = first
                windows = list
                error = null
            }
            .onFailure {
                error = it.message
                ZLog.warn("windows", "Список окон недоступен", it)
            }
        loading = false
    }

    LaunchedEffect(Unit) {
        reload()
    }
    ModalBottomSheet(onDismissRequest = onClose, sheetState = sheetState, containerColor = ZColor.Surface) {
        WindowsSheetBody(error, scope, loading, api, windows, banner, context, onClose)
    }
}

fun JSONObject.toInvite(): MsgInvite = MsgInvite(
    optString("code"),
    optLong("created_at"),
    if (isNull("expires_at")) null else optLong("expires_at"),
    if (isNull("used_by")) null else optInt("used_by"),
    if (isNull("note")) null else optString("note"),
    optInt("revoked") == 1,
    if (isNull("owner_id")) null else optInt("owner_id"),
)

fun client(base: OkHttpClient, fingerprint: String?): OkHttpClient {
    // Отпечаток сертификата: 64 hex-символа без разделителей, иначе null
    val expected = fingerprint
        ?.replace(":", "")?.replace(" ", "")
        ?.lowercase()
        ?.takeIf { it.length == 64 && it.all { c -> c.isDigit() || c in 'a'..'f' } }
    val trust = FingerprintTrustManager(expected)
    return runCatching {
        val ssl = SSLContext.getInstance("TLS").apply {
            init(null, arrayOf<TrustManager>(trust), SecureRandom())
        }
        base.newBuilder()
            .sslSocketFactory(ssl.socketFactory, trust)
            .hostnameVerifier(TlsTrustHostnameVerifier())
            .build()
    }.getOrElse { error ->
        ZLog.error("tls", "Не удалось настроить TLS", error)
        base
    }
}

fun Closeable?.closeFinally(cause: Throwable?) {
    if (this == null) return
    if (cause == null) {
        close()
    } else {
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
    }
}

/** Сравнение без учёта регистра только для латинских букв. */
fun equalsIgnoreCase(text: CharSequence, other: String): Boolean {
    val length = text.length
    if (text === other) return true
    if (length != other.length) return false
    for (i in 0 until length) {
        val c1 = text[i]
        val c2 = other[i]
        if (c1 != c2) {
            val folded = ((c1.code or 0x20) - 97).toChar()
            if (folded >= '\u001a' || folded != ((c2.code or 0x20) - 97).toChar()) return false
        }
    }
    return true
}

@Throws(IOException::class)
fun get(protocol: String): Protocol = when (protocol) {
    "http/1.0" -> Protocol.HTTP_1_0
    "http/1.1" -> Protocol.HTTP_1_1
    "h2_prior_knowledge" -> Protocol.H2_PRIOR_KNOWLEDGE
    "h2" -> Protocol.HTTP_2
    "spdy/3.1" -> Protocol.SPDY_3
    "quic" -> Protocol.QUIC
    else -> throw IOException("Unexpected protocol: $protocol")
}

fun hashCode(value: Long): Int = (value xor (value ushr 32)).toInt()

fun permitsRequestBody(method: String): Boolean = !(method == "GET" || method == "HEAD")

/** Читает PCR из TS-пакета с заданным PID; иначе C.TIME_UNSET. */
fun readPcrFromPacket(packetBuffer: ParsableByteArray, startOfPacket: Int, pcrPid: Int): Long {
    packetBuffer.setPosition(startOfPacket)
    if (packetBuffer.bytesLeft() < 5) return C.TIME_UNSET
    val header = packetBuffer.readInt()
    if ((header and 0x800000) != 0) return C.TIME_UNSET
    if (((header and 0x1FFF00) shr 8) != pcrPid) return C.TIME_UNSET
    if ((header and 0x20) != 0 && packetBuffer.readUnsignedByte() >= 7 && packetBuffer.bytesLeft() >= 7 &&
        (packetBuffer.readUnsignedByte() and 0x10) == 0x10
    ) {
        val pcrBytes = ByteArray(6)
        packetBuffer.readBytes(pcrBytes, 0, 6)
        return ((pcrBytes[0].toLong() and 0xFFL) shl 25) or
            ((pcrBytes[1].toLong() and 0xFFL) shl 17) or
            ((pcrBytes[2].toLong() and 0xFFL) shl 9) or
            ((pcrBytes[3].toLong() and 0xFFL) shl 1) or
            ((pcrBytes[4].toLong() and 0xFFL) shr 7)
    }
    return C.TIME_UNSET
}

fun <E> Array<E?>.resetRange(fromIndex: Int, toIndex: Int) {
    for (index in fromIndex until toIndex) {
        this[index] = null
    }
}

@OptIn(InternalCoroutinesApi::class)
fun <R, T> (suspend R.() -> T).startCoroutineCancellable(receiver: R, completion: Continuation<T>) {
    try {
        createCoroutineUnintercepted(receiver, completion).intercepted()
            .resumeCancellableWith(Result.success(Unit), null)
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
        throw e
    }
}

/** Перевод в нижний регистр только латинских букв. */
fun toLowerCase(text: String): String {
    val length = text.length
    var i = 0
    while (i < length) {
        if (text[i] in 'A'..'Z') {
            val chars = text.toCharArray()
            while (i < length) {
                val c = chars[i]
                if (c in 'A'..'Z') {
                    chars[i] = (c.code xor 0x20).toChar()
                }
                i++
            }
            return String(chars)
        }
        i++
    }
    return text
}

fun JSONObject.toMessage(): MsgMessage = MsgMessage(
    optLong("id"),
    optLong("dialog_id"),
    optInt("sender_id"),
    optString("kind", "text"),
    if (isNull("text")) null else optString("text"),
    if (isNull("media_id")) null else optString("media_id"),
    optLong("created_at"),
    if (isNull("read_at")) null else optLong("read_at"),
)

/** Перевод в верхний регистр только латинских букв. */
fun toUpperCase(text: String): String {
    val length = text.length
    var i = 0
    while (i < length) {
        if (text[i] in 'a'..'z') {
            val chars = text.toCharArray()
            while (i < length) {
                val c = chars[i]
                if (c in 'a'..'z') {
                    chars[i] = (c.code xor 0x20).toChar()
                }
                i++
            }
            return String(chars)
        }
        i++
    }
    return text
}

fun JSONObject.toUser(): MsgUser = MsgUser(
    optInt("id"),
    optString("login"),
    optString("name"),
    optString("role", "user"),
    optBoolean("blocked", false),
)

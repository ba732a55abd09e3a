/*
 * Keeps the newest 400 entries in memory for Compose UI, mirrors each one to logcat under the
 * ZRemote tag, and appends formatted lines to a file through a memory buffer. All writes go
 * through record, which formats any throwable, updates entries and lastError, then decides whether
 * flushNow writes the buffer. Nothing reaches disk until a caller sets file, and readAll flushes
 * first so buffered lines appear in its output.
 */
package ru.melnera.remote

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Простой кольцевой журнал приложения. Пишет в logcat и в файл.
 */
object ZLog {

    /**
     * A snapshot-state list, so composables reading it recompose on each add or removal; record
     * trims it from the front.
     */
    val entries = mutableStateListOf<LogEntry>()

    /** Текст последней ошибки. */
    var lastError: String? by mutableStateOf(null)

    @JvmField var file: File? = null
    @JvmField var appContext: Context? = null
    @JvmField var installed = false
    /** Запись в файл копится в памяти и сбрасывается пачкой. */
    internal var pending = StringBuilder()
    /**
     * Time of the last flush; because it starts at 0, the first record always flushes.
     */
    private var lastWrite = 0L

    fun info(tag: String, message: String) = record(LogLevel.INFO, tag, message, null)

    fun warn(tag: String, message: String, error: Throwable? = null) =
        record(LogLevel.WARN, tag, message, error)

    fun error(tag: String, message: String, error: Throwable? = null) =
        record(LogLevel.ERROR, tag, message, error)

    fun record(level: LogLevel, tag: String, message: String, error: Throwable?, important: Boolean = false) {
        val text = buildString {
            append(message)
            if (error != null) {
                append('\n')
                appendThrowable(error)
            }
        }
        val entry = LogEntry(System.currentTimeMillis(), level, tag, text)
        entries.add(entry)
        // Кольцо: не даём списку расти бесконечно.
        while (entries.size > 400) entries.removeAt(0)
        if (level == LogLevel.ERROR) lastError = text

        when (level) {
            LogLevel.ERROR -> Log.e("ZRemote", "$tag: $text")
            LogLevel.WARN -> Log.w("ZRemote", "$tag: $text")
            LogLevel.INFO -> Log.i("ZRemote", "$tag: $text")
        }

        val stamp = SimpleDateFormat("dd.MM HH:mm:ss.SSS", Locale.getDefault())
            .format(Date(entry.time))
        pending.append("$stamp ${entry.level.name.padEnd(5)} [${entry.tag}] ${entry.message}").append('\n')
        val now = System.currentTimeMillis()
        // Flushes when the buffer passes 4096 characters or more than one second has passed since
        // the last flush; records 300 ms apart stay buffered until the fourth, 1.2 s after the
        // last write.
        if (pending.length > 4096 || now - lastWrite > 1000) flushNow()
        if (important) flushNow()
    }

    private fun flushNow() {
        val f = file ?: return
        val batch = pending.toString()
        // The buffer is swapped out and lastWrite updated before writing, so a failed write loses
        // that batch instead of retrying it.
        pending = StringBuilder()
        lastWrite = System.currentTimeMillis()
        if (batch.isEmpty()) return
        runCatching {
            // The batch is appended, creating the file if needed. Rotation is checked afterwards.
            f.appendText(batch)
            rotateIfNeeded()
        }
    }

    /** Класс, сообщение и стек исключения, затем все причины с укороченным стеком. */
    private fun StringBuilder.appendThrowable(error: Throwable) {
        append(error.javaClass.name).append(": ").append(error.message ?: "без описания")
        error.stackTrace.take(30).forEach { frame ->
            append("\n    at ").append(frame.toString())
        }
        var cause: Throwable? = error.cause
        var depth = 0
        // The cause chain is followed to its end, and each cause is numbered from 1.
        while (cause != null) {
            append("\n  Caused by [").append(++depth).append("] ")
                .append(cause.javaClass.name).append(": ").append(cause.message ?: "")
            cause.stackTrace.take(12).forEach { frame ->
                append("\n    at ").append(frame.toString())
            }
            cause = cause.cause
        }
    }

    @JvmStatic
    fun rotateIfNeeded() {
        val f = file ?: return
        runCatching {
            // Past 512 KiB the current file is renamed to zremote.previous.log, replacing any
            // earlier one; the next append creates a fresh file.
            if (f.exists() && f.length() > 512 * 1024) {
                val old = File(f.parentFile, "zremote.previous.log")
                old.delete()
                f.renameTo(old)
            }
        }
    }

    /** Полный журнал с заголовком о версии и устройстве. */
    fun readAll(): String {
        flushNow()
        val out = StringBuilder()
        out.append("ZRemote 0.37 (37)\n")
        out.append("Устройство: ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
        out.append("\n\n")
        // The header length is kept so that a missing or empty file shows up as nothing appended
        // after the header; only the file's last 120,000 characters are added.
        val header = out.length
        val f = file
        if (f != null && f.exists()) out.append(f.readText().takeLast(120_000))
        if (out.length == header) out.append("Журнал пуст")
        return out.toString()
    }
}

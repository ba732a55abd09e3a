/*
 * Records an uncaught exception through ZLog with an immediate flush. It then writes a separate
 * report to logs/pending-crash.txt under the app's files directory and hands the same thread and
 * error to the wrapped handler, if there is one.
 */
package ru.melnera.remote

import android.os.Build
import java.io.File

/**
 * Пишет отчёт о падении в файл до завершения процесса и передаёт
 * исключение предыдущему обработчику.
 */
class CrashHandler(private val previous: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, error: Throwable) {
        // Setting important to true flushes ZLog's buffered lines to its file at once, before the
        // process may die.
        ZLog.record(LogLevel.ERROR, "crash", "Падение в потоке ${thread.name}", error, true)
        // Failures here are swallowed so the previous handler still runs; with no appContext the
        // file is null and nothing is written.
        runCatching {
            val dir = ZLog.appContext?.let { File(it.filesDir, "logs") }
            val file = dir?.let { File(it, "pending-crash.txt") }
            file?.parentFile?.mkdirs()
            val report = buildString {
                append("ZRemote 0.37 (37)\n")
                append("Устройство: ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}\n")
                append("Поток: ${thread.name}\n\n")
                append(error.javaClass.name).append(": ").append(error.message).append('\n')
                error.stackTrace.take(40).forEach { frame ->
                    append("    at ").append(frame).append('\n')
                }
                var cause = error.cause
                var depth = 0
                // Follows at most four causes, with at most 15 frames each.
                while (cause != null && depth < 4) {
                    append("  Caused by: ").append(cause.javaClass.name).append(": ").append(cause.message).append('\n')
                    cause.stackTrace.take(15).forEach { frame ->
                        append("    at ").append(frame).append('\n')
                    }
                    cause = cause.cause
                    depth++
                }
            }
            file?.writeText(report)
        }
        previous?.uncaughtException(thread, error)
    }
}

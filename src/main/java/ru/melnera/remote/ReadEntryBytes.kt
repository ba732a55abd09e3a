/*
 * Reads a remote file into memory through api.downloadTo, and returns null if the download fails
 * or copying throws IOException.
 */
package ru.melnera.remote

suspend fun readEntryBytes(api: AgentApi, remote: String): ByteArray? {
    val buf = java.io.ByteArrayOutputStream()
    // Чтение прервалось — частичное содержимое не отдаём.
    var failed = false
    val r = api.downloadTo(remote) { input ->
        try {
            input.copyTo(buf)
        } catch (e: java.io.IOException) {
            failed = true
        }
    }
    return if (r.isFailure || failed) null else buf.toByteArray()
}

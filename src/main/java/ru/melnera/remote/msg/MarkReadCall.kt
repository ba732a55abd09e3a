/*
 * Posts a read mark for one dialog and discards any failure.
 */
package ru.melnera.remote.msg

internal fun MsgStore.markReadCall(dialogId: Long) {
    runCatching { api.call("POST", "/api/dialogs/$dialogId/read") }
}

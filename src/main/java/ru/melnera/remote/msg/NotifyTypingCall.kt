/*
 * Posts a typing notice for one dialog and discards any failure.
 */
package ru.melnera.remote.msg

internal fun MsgStore.notifyTypingCall(dialogId: Long) {
    runCatching { api.call("POST", "/api/typing/$dialogId") }
}

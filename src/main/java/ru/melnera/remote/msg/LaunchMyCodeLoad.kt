/*
 * Runs loadMyCode only when the store holds a token.
 */
package ru.melnera.remote.msg

internal fun MsgStore.launchMyCodeLoad() {
    if (token == null) return
    loadMyCode()
}

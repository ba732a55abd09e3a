/*
 * Fetches the caller's own invite code by GET and returns its code field.
 */
package ru.melnera.remote.msg

internal suspend fun MsgStore.loadMyCodeFetch(): String =
    api.call("GET", "/api/my-invite").getString("code")

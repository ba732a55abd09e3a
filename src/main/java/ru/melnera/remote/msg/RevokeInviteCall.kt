/*
 * Revokes an invite by code through the admin endpoint, letting failures propagate, unlike the
 * mark-read and typing calls.
 */
package ru.melnera.remote.msg

internal fun MsgStore.revokeInviteCall(code: String) { api.call("POST", "/admin/invites/$code/revoke") }

/*
 * Immutable value holder for a dialog's users, flags, counters, timestamps and optional last
 * message.
 */
package ru.melnera.remote.msg

data class MsgAdminDialog(
    val id: Long, val a: MsgUser, val b: MsgUser, val active: Boolean,
    val epoch: Int, val createdAt: Long, val wipedAt: Long?,
    val messageCount: Int, val last: MsgMessage?
)

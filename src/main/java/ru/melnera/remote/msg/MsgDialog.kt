/*
 * Immutable dialog summary with an optional peer, unread count and optional last message.
 */
package ru.melnera.remote.msg

data class MsgDialog(
    val id: Long, val epoch: Int, val peer: MsgUser?, val unread: Int, val last: MsgMessage?
)

package ru.melnera.remote.msg

/**
 * One messenger message as the server sends it; text, mediaId and readAt may be null.
 */
data class MsgMessage(
    val id: Long, val dialogId: Long, val senderId: Int, val kind: String,
    val text: String?, val mediaId: String?, val createdAt: Long, val readAt: Long?
)

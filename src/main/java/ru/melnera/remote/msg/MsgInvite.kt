/*
 * Immutable invite record with code, timestamps, optional usage, note, revocation flag and owner.
 */
package ru.melnera.remote.msg

data class MsgInvite(
    val code: String, val createdAt: Long, val expiresAt: Long?,
    val usedBy: Int?, val note: String?, val revoked: Boolean, val ownerId: Int?
)

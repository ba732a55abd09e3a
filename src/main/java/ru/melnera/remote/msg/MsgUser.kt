/*
 * Plain user record whose defaults fill any field left unset.
 */
package ru.melnera.remote.msg

data class MsgUser(
    val id: Int = 0,
    val login: String = "",
    val name: String = "?",
    val role: String = "user",
    val blocked: Boolean = false,
) {
    /** Admins see the admin panel. */
    val canAdmin: Boolean get() = role == "admin"
}

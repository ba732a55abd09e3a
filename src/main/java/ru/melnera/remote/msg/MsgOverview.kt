package ru.melnera.remote.msg

/** The admin's counts: storage, users, dialogs (and wiped ones), messages (and archived ones). */
data class MsgOverview(
    val storage: MsgStorage, val users: Int, val dialogs: Int, val wipedDialogs: Int,
    val messages: Int, val archivedMessages: Int,
)

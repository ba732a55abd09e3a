package ru.melnera.remote.msg

import java.util.Locale

/** Dates in the messenger are written in Russian. */
val RU: Locale = Locale("ru")

/** The messenger's screens: login, the chat list, one chat, an admin's dialog history, recording. */
sealed class MsgRoute {
    object Login : MsgRoute()
    object Chats : MsgRoute()
    data class Chat(val id: Long) : MsgRoute()
    data class History(val dialog: MsgAdminDialog) : MsgRoute()
    data class Record(val dialogId: Long) : MsgRoute()
}

package ru.melnera.remote.msg

import org.json.JSONObject

/** Разбирает диалог из ответа сервера. */
private fun JSONObject.decodeContactDialog(): MsgDialog {
    val peer = optJSONObject("peer")
    val last = optJSONObject("last_message")
    return MsgDialog(optLong("id"), optInt("epoch", 1),
        peer?.toUser(), optInt("unread"), last?.toMessage())
}

/** Добавляет контакт по коду и возвращает его диалог. */
suspend fun addContactDialog(store: MsgStore, clean: String): MsgDialog {
    // The code is trimmed and upper-cased, so " ab12 " is sent as "AB12".
    val root = store.api.call("POST", "/api/contact",
        JSONObject().put("invite", clean.trim().uppercase()))
    // getJSONObject throws when the response has no dialog.
    return root.getJSONObject("dialog").decodeContactDialog()
}

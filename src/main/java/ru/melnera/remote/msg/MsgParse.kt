package ru.melnera.remote.msg

import org.json.JSONObject

fun JSONObject.toInvite(): MsgInvite = MsgInvite(
    optString("code"),
    optLong("created_at"),
    if (isNull("expires_at")) null else optLong("expires_at"),
    if (isNull("used_by")) null else optInt("used_by"),
    if (isNull("note")) null else optString("note"),
    optInt("revoked") == 1,
    if (isNull("owner_id")) null else optInt("owner_id"),
)

fun JSONObject.toMessage(): MsgMessage = MsgMessage(
    optLong("id"),
    optLong("dialog_id"),
    optInt("sender_id"),
    optString("kind", "text"),
    if (isNull("text")) null else optString("text"),
    if (isNull("media_id")) null else optString("media_id"),
    optLong("created_at"),
    if (isNull("read_at")) null else optLong("read_at"),
)

fun JSONObject.toUser(): MsgUser = MsgUser(
    optInt("id"),
    optString("login"),
    optString("name"),
    optString("role", "user"),
    optBoolean("blocked", false),
)

fun JSONObject.toDialog(): MsgDialog = MsgDialog(
    optLong("id"),
    optInt("epoch", 1),
    optJSONObject("peer")?.toUser(),
    optInt("unread"),
    optJSONObject("last_message")?.toMessage(),
)

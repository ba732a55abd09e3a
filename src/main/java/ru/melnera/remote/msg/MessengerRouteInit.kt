/*
 * Picks the start screen: login without a token, otherwise chats.
 */
package ru.melnera.remote.msg

import androidx.compose.runtime.MutableState

suspend fun messengerRouteInit(store: MsgStore, route: MutableState<MsgRoute>) {
    route.value = if (store.token == null) MsgRoute.Login else MsgRoute.Chats
}

/*
 * Launches a reply on the store's scope, where kind 0 sends question answers and kind 1 sends a
 * permission reply for the given id.
 */
package ru.melnera.remote

import kotlinx.coroutines.launch

class ChatTabReplyCallbacks(private val store: OcStore, private val kind: Int) : Function2<Any?, Any?, Unit> {
    override fun invoke(requestId: Any?, response: Any?) {
        when (kind) {
            // Any kind other than 0 or 1 does nothing.
            0 -> { val reqId = requestId as String; val answers = response as List<List<String>>; store.scope.launch { ReplyQuestionLambda(answers, store, reqId).invoke() } }
            1 -> { val id = requestId as String; val reply = response as String; store.scope.launch { ReplyPermissionLambda(store, id, reply).invoke() } }
        }
    }
}

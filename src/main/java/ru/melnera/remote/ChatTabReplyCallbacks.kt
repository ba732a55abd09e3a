package ru.melnera.remote

import kotlinx.coroutines.launch

class ChatTabReplyCallbacks(private val store: OcStore, private val kind: Int) : Function2<Any?, Any?, Unit> {
    override fun invoke(args0: Any?, args1: Any?) {
        // Kinds 0 and 1 start the reply on store.scope and return at once without waiting.
        when (kind) {
            0 -> { val reqId = args0 as String; val answers = args1 as List<List<String>>; store.scope.launch { ReplyQuestionLambda(answers, store, reqId).invoke() } }
            1 -> { val id = args0 as String; val reply = args1 as String; store.scope.launch { ReplyPermissionLambda(store, id, reply).invoke() } }
        }
    }
}

package ru.melnera.remote

import androidx.compose.runtime.ComposerImpl
import kotlinx.coroutines.launch

class ChatTabCallbacks(private val store: OcStore, private val kind: Int) : Function2<Any?, Any?, Unit> {
    override fun invoke(args0: Any?, args1: Any?) {
        // Kinds 0 and 1 start the reply on store.scope and return at once without waiting.
        when (kind) {
            0 -> { val reqId = args0 as String; val answers = args1 as List<List<String>>; store.scope.launch { replyQuestion(reqId, answers, store) } }
            1 -> { val id = args0 as String; val reply = args1 as String; store.scope.launch { replyPermission(store, id, reply) } }
            else -> { val `$composer` = args0 as ComposerImpl; if (((args1 as Number).toInt() and 11) != 2 || !`$composer`.skipping) ChatTab(store, `$composer`, 8) else `$composer`.skipToGroupEnd() }
        }
    }
}

package ru.melnera.remote

import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.launch

/**
 * Actions on the store chosen by classId. Session actions do nothing while there is no current
 * session.
 */
class ChatStoreActions(
    private val store: OcStore,
    private val classId: Int,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        when (classId) {
            0 -> store.scope.launch { store.runCreateSession() }
            1 -> {
                val sid = store.currentSession
                if (sid != null) {
                    val ocStore = store
                    ocStore.scope.launch { ocStore.runAbort(sid) }
                }
            }
            2 -> {
                val sid = store.currentSession
                if (sid != null) {
                    // Summarize also needs a selected model, and is silently skipped without one.
                    val m = store.selectedModel
                    if (m != null) {
                        val ocStore = store
                        ocStore.scope.launch { SummarizeCoroutine(ocStore, sid, m)() }
                    }
                }
            }
            3 -> {
                val sid = store.currentSession
                if (sid != null) {
                    val m = store.selectedModel
                    // Agent init, like summarize, needs both a session and a model.
                    if (m != null) {
                        val ocStore = store
                        ocStore.scope.launch { InitAgentsLambda(m, ocStore, sid).invoke() }
                    }
                }
            }
            4 -> {
                val sid = store.currentSession
                if (sid != null) {
                    val ocStore = store
                    ocStore.scope.launch { UnrevertCoroutine(ocStore, sid)() }
                }
            }
            5 -> store.scope.launch { store.runCreateSession() }
            // Clears the store's error. 0 and 5, and 1 and 7, run the same action.
            6 -> Unit.let { store.error = null }
            7 -> {
                val sid = store.currentSession
                if (sid != null) {
                    val ocStore = store
                    ocStore.scope.launch { ocStore.runAbort(sid) }
                }
            }
            else -> {
                val sid = store.currentSession
                if (sid != null) {
                    val ocStore = store
                    ocStore.scope.launch { ocStore.runForkSession(sid) }
                }
            }
        }
    }
}

/*
 * Runs one of several chat actions against an OcStore, chosen by classId. Actions that need a
 * session read store.currentSession at call time and do nothing when it is null, and summarize and
 * init also need store.selectedModel. Slow work is launched in store.scope so invoke returns at
 * once, while clearing the error runs synchronously.
 */
package ru.melnera.remote

import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.launch

class ChatStoreActions(
    private val store: OcStore,
    private val classId: Int,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        when (classId) {
            0 -> store.scope.launch { store.runCreateSession() }
            1 -> {
                // The session is copied into a local before launch, so the coroutine works on the
                // session current at tap time even if currentSession changes later.
                val sid = store.currentSession
                if (sid != null) {
                    store.scope.launch { store.runAbort(sid) }
                }
            }
            2 -> {
                val sid = store.currentSession
                if (sid != null) {
                    val m = store.selectedModel
                    if (m != null) {
                        store.scope.launch { SummarizeCoroutine(store, sid, m)() }
                    }
                }
            }
            3 -> {
                val sid = store.currentSession
                if (sid != null) {
                    val m = store.selectedModel
                    if (m != null) {
                        store.scope.launch { InitAgentsLambda(m, store, sid).invoke() }
                    }
                }
            }
            4 -> {
                val sid = store.currentSession
                if (sid != null) {
                    store.scope.launch { UnrevertCoroutine(store, sid)() }
                }
            }
            // Same action as id 0, as id 7 repeats id 1.
            5 -> store.scope.launch { store.runCreateSession() }
            6 -> store.error = null
            7 -> {
                val sid = store.currentSession
                if (sid != null) {
                    store.scope.launch { store.runAbort(sid) }
                }
            }
            else -> {
                // Any id outside 0 to 7, negatives included, forks the current session.
                val sid = store.currentSession
                if (sid != null) {
                    store.scope.launch { store.runForkSession(sid) }
                }
            }
        }
    }
}

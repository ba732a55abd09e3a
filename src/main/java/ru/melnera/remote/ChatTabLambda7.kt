package ru.melnera.remote

import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.launch

/**
 * Actions on the store chosen by classId. Session actions do nothing while there is no current
 * session.
 */
class ChatTabLambda7(
    private val store: OcStore,
    private val classId: Int,
) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        when (classId) {
            0 -> store.scope.launch(block = store.createSessionBlock())
            1 -> {
                val sid = store.currentSession
                if (sid != null) {
                    val ocStore = store
                    ocStore.scope.launch(block = ocStore.abortBlock(sid))
                }
            }
            2 -> {
                val sid = store.currentSession
                if (sid != null) {
                    // Summarize also needs a selected model, and is silently skipped without one.
                    val m = store.selectedModel
                    if (m != null) {
                        val ocStore = store
                        ocStore.scope.launch(block = ocStore.summarizeBlock(m, sid))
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
                        ocStore.scope.launch(block = ocStore.initAgentsBlock(m, sid))
                    }
                }
            }
            4 -> {
                val sid = store.currentSession
                if (sid != null) {
                    val ocStore = store
                    ocStore.scope.launch(block = ocStore.unrevertBlock(sid))
                }
            }
            5 -> store.scope.launch(block = store.createSessionBlock())
            // Clears the store's error. 0 and 5, and 1 and 7, run the same action.
            6 -> Unit.let { store.error = null }
            7 -> {
                val sid = store.currentSession
                if (sid != null) {
                    val ocStore = store
                    ocStore.scope.launch(block = ocStore.abortBlock(sid))
                }
            }
            else -> {
                val sid = store.currentSession
                if (sid != null) {
                    val ocStore = store
                    ocStore.scope.launch(block = ocStore.forkSessionBlock(sid))
                }
            }
        }
        return Unit
    }
}

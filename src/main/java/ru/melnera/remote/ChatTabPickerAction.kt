/*
 * Callbacks that apply a choice from the chat tab to OcStore. The model, agent and rename actions
 * each write the value to the store and then set their dialog flag to false. The quick action
 * turns on auto-scroll and either runs a matching command or sends the prompt as text.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState

internal class ChatTabPickerAction(
    private val store: OcStore,
    private val showModel: MutableState<Boolean>,
) : (ModelInfo) -> Unit {
    override fun invoke(it: ModelInfo) {
        store.selectedModel = it
        showModel.value = false
    }
}

internal class ChatTabAgentAction(
    private val store: OcStore,
    private val showAgent: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        store.selectedAgent = it
        showAgent.value = false
    }
}

internal class ChatTabRenameAction(
    private val store: OcStore,
    private val showRename: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        store.renameSession(it)
        showRename.value = false
    }
}

internal class ChatTabQuickAction(
    private val store: OcStore,
    private val autoScroll: MutableState<Boolean>,
) : (QuickButton) -> Unit {
    override fun invoke(quick: QuickButton) {
        autoScroll.value = true
        val prompt = quick.prompt
        // A prompt like "/name args" runs a known command instead of being sent as text
        val name = if (prompt.startsWith("/")) prompt.removePrefix("/").substringBefore(' ').trim() else ""
        val command = if (name.isNotEmpty()) store.commands.firstOrNull { it.name == name } else null
        if (command != null) {
            store.runCommand(command.name, prompt.removePrefix("/$name").trim())
        } else {
            store.sendPrompt(prompt, emptyList())
        }
    }
}

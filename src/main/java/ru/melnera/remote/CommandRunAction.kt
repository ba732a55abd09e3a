/*
 * Click handler for a command entry: id 0 confirms the argument prompt by running the pending
 * command with the typed text, and any other id starts a command, prompting for arguments first
 * when it needs them.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState

internal class CommandRunAction(
    private val classId: Int,
    private val command: CommandInfo,
    private val onRun: (CommandInfo, String) -> Unit,
    private val pending: MutableState<CommandInfo?>,
    private val args: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        when (this.classId) {
            0 ->
                {
                    this.pending.value = null
                    this.onRun(this.command, this.args.value)
                }
            else ->
                {
                    // Commands that take arguments open the argument prompt first
                    if (this.command.needsArgs) {
                        this.pending.value = this.command
                        // Clears the earlier input so the prompt opens empty.
                        this.args.value = ""
                    } else {
                        this.onRun(this.command, "")
                    }
                }
        }
    }
}

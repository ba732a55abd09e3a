/*
 * A no-argument callback that opens the text currently held in shown outside the app through
 * WebLinks.openExternally.
 */
package ru.melnera.remote

import android.content.Context
import androidx.compose.runtime.MutableState

class OpenExternallyAction(
    private val context: Context,
    private val shown: MutableState<String>,
    private val classId: Int
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> {
                // Reading shown.value at invoke time opens its latest value, not the one present
                // when the action was built.
                WebLinks.openExternally(context, shown.value)
            }

            else -> {
                WebLinks.openExternally(context, shown.value)
            }
        }
    }
}

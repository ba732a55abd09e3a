package ru.melnera.remote

import kotlinx.coroutines.launch
import android.content.Context
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import ru.melnera.remote.msg.revokeInvite
import androidx.compose.ui.text.AnnotatedString
import java.util.Locale
import ru.melnera.remote.msg.MsgDialog
import ru.melnera.remote.msg.MsgInvite
import ru.melnera.remote.msg.MsgStore
import ru.melnera.remote.msg.MsgUser
import ru.melnera.remote.msg.shareCode

/**
 * Goes back in the page history, or dismisses the browser when there is no
 * page to go back to.
 */
class InAppBrowserAction(
    private val view: WebView
) : () -> Unit {
    /**
     * onDismiss is always a no-op here, so with no history left the action does nothing.
     */
    private val onDismiss: () -> Unit = {}

    override fun invoke() {
        if (view.canGoBack()) view.goBack() else onDismiss()
    }
}

/**
 * Actions of the browser and messaging screens, chosen by [classId] and
 * applied to [target] with [argument].
 */
class BrowserMessengerActions(
    private val target: Any?,
    private val classId: Int,
    private val argument: Any?,
) : () -> Unit {
    override fun invoke() {
        // Each classId fixes which types target and argument must hold, and a mismatch throws
        // ClassCastException on invoke. Every id above 9 shares code.
        when (classId) {
            0 -> goBackOrClose(target as WebView, argument as () -> Unit)
            1 -> clearAndReload(argument as MutableState<String?>, target as WebView)
            2 -> pasteCode(target as ClipboardManager, argument as MutableState<String?>)
            3 -> revoke(argument as MsgInvite, target as MsgStore)
            // Only the pair's first value is kept; the second is ignored.
            4 -> selectFirst(target as Pair<Int, *>, argument as MutableState<Int?>)
            5 -> selectUser(target as MsgUser, argument as MutableState<Int?>)
            6 -> toggleBlocked(argument as MsgUser, target as MsgStore)
            7 -> (target as (String) -> Unit)(argument as String)
            8 -> openDialog(target as (Long?) -> Unit, argument as MsgDialog)
            9 -> copyMyCode(target as MsgStore, argument as ClipboardManager)
            else -> shareMyCode(target as MsgStore, argument as Context)
        }
    }
}

fun goBackOrClose(view: WebView, onDismiss: () -> Unit) {
    if (view.canGoBack()) {
        view.goBack()
    } else {
        onDismiss()
    }
}

/**
 * Clears the current state and reloads the page.
 */
fun clearAndReload(current: MutableState<String?>, view: WebView) {
    current.value = null
    view.reload()
}

/**
 * Takes the clipboard text as a code: upper-cased, with only letters and
 * digits kept.
 */
fun pasteCode(clipboard: ClipboardManager, result: MutableState<String?>) {
    val text = clipboard.getText()?.text.orEmpty()
    val digits = StringBuilder()
    // Locale.ROOT keeps upper-casing independent of the device language. Example: "ab-12 cd"
    // becomes "AB12CD".
    for (ch in text.uppercase(Locale.ROOT)) if (ch.isLetterOrDigit()) digits.append(ch)
    val code = digits.toString()

    // A clipboard with no letters or digits leaves the current value untouched.
    if (code.isNotEmpty()) {
        // Keep at most 12 characters.
        result.value = code.take(12)
    }
}

fun revoke(invite: MsgInvite, store: MsgStore) {
    store.scope.launch { store.revokeInvite(invite.code) }
}

fun selectFirst(pair: Pair<Int, *>, result: MutableState<Int?>) {
    result.value = pair.first
}

fun selectUser(user: MsgUser, result: MutableState<Int?>) {
    result.value = user.id
}

/**
 * Blocks the user, or unblocks one that is already blocked.
 */
fun toggleBlocked(user: MsgUser, store: MsgStore) {
    store.blockUser(user.id, !user.blocked)
}

fun openDialog(onOpen: (Long?) -> Unit, dialog: MsgDialog) {
    onOpen(dialog.id)
}

fun copyMyCode(store: MsgStore, clipboard: ClipboardManager) {
    // Nothing is copied while myCode is null.
    store.myCode?.let { clipboard.setText(AnnotatedString(it)) }
}

fun shareMyCode(store: MsgStore, context: Context) {
    // Likewise, nothing is shared while myCode is null.
    store.myCode?.let { shareCode(context, it) }
}

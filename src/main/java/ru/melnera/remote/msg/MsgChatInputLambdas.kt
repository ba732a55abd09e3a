/*
 * Callbacks for sending a picked photo and for editing the draft. The photo callback does nothing
 * on a null Uri and otherwise sends in store.scope. The draft callback stores every edit and
 * reports typing.
 */
package ru.melnera.remote.msg

import kotlinx.coroutines.launch

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

/** Лямбда [MsgChat]: отправка выбранного фото. */
internal class MsgChatPhotoLambda(
    private val store: MsgStore,
    private val dialogId: Long,
    private val context: Context,
) : Lambda<Unit>(1), Function1<Uri?, Unit> {
    override fun invoke(uri: Uri?) {
        if (uri != null) {
            store.scope.launch { store.sendPhoto(context, uri, dialogId) }
        }
    }
}

/** Лямбда [MsgChatInputBar]: изменение черновика. */
internal class MsgChatDraftLambda(
    private val store: MsgStore,
    private val dialogId: Long,
    private val draftDelegate: MutableState<String>,
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(text: String) {
        draftDelegate.value = text
        // Typing is reported only for non-empty text, so clearing the field sends no notification,
        // but a whitespace-only draft still does.
        if (text.isNotEmpty()) store.notifyTyping(dialogId)
    }
}

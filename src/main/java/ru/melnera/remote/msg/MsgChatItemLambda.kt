/*
 * Renders one row of a lazy message list, picking the layout by classId: 0 draws a chat bubble,
 * and any other value draws an admin card for a two-party dialog. The list calls invoke with a
 * scope, row index and composer, and invoke either skips recomposition or runs the row content for
 * that index. Items are read by index, so the index must lie within items.
 */
package ru.melnera.remote.msg

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.jvm.internal.Lambda
import ru.melnera.remote.ZColor
import java.text.SimpleDateFormat
import java.util.Date

/**
 * One list-row renderer shared by the layouts chosen by classId; items, store and extra must hold
 * the types the matching branch casts to, or the casts throw ClassCastException.
 */
class MsgChatItemLambda(
    val items: List<Any?>,
    val store: Any?,
    val extra: Any?,
    val classId: Int,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {

    /**
     * Puts the dialog into extra and the store into store, with classId 3, so rows take the else
     * branch.
     */
    constructor(items: List<Any?>, dialog: MsgAdminDialog, store: MsgStore) : this(items, store, dialog, 3)

    // Row content of the lazy list; called below with the composer the list hands in.
    private val itemContent: @Composable (Int) -> Unit = { index ->
        when (classId) {
                // In this branch extra must be a MutableState, which receives whatever MsgBubble
                // passes when a photo is opened.
                0 -> {
                    val msg = items[index] as MsgMessage
                    val st = store as MsgStore
                    val me = st.me
                    // When the store has no current user, every message counts as not mine.
                    val mine = me != null && msg.senderId == me.id
                    @Suppress("UNCHECKED_CAST")
                    val fullPhoto = extra as MutableState<Any?>
            MsgBubble(msg, mine, st.media, st.api, {
                fullPhoto.value = it
            })
                }
                else -> {
                    // Covers every classId other than 0, including the 3 set by the secondary
                    // constructor.
                    val msg = items[index] as MsgMessage
                    val d = extra as MsgAdminDialog
                    // A sender that matches neither side is still labelled with b's name.
                    val who = if (msg.senderId == d.a.id) d.a.name else d.b.name
                    // The card shows the sender and time on one row, then media, then text;
                    // createdAt is multiplied by 1000 before Date, so a value of 60 becomes 60000
                    // ms.
                    Column(Modifier.fillMaxWidth()
                        .background(ZColor.SurfaceHigh, RoundedCornerShape(10.dp))
                        .padding(9.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start, content = {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top,
                            content = {
                            Text(who, color = ZColor.Accent, fontSize = 10.sp)
                            Text(SimpleDateFormat("d MMM, HH:mm", RU)
                                .format(Date(msg.createdAt * 1000)),
                                color = ZColor.Muted, fontSize = 9.sp)
                        })
                        val st = store as MsgStore
                        if (msg.kind == "photo" && msg.mediaId != null) {
                            // A photo or video note with no mediaId shows no media, only its text
                            // if any.
                            MsgImage(st.media, msg.mediaId,
                                Modifier.height(170.dp).padding(top = 6.dp).clip(RoundedCornerShape(8.dp)))
                        } else if (msg.kind == "video_note" && msg.mediaId != null) {
                            MsgVideoNote(msg.mediaId, st.api)
                        }
                        if (!msg.text.isNullOrBlank()) Text(msg.text,
                            color = ZColor.Text, fontSize = 13.sp,
                            modifier = Modifier.padding(top = 4.dp))
                    })
                }
            }
    }

    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        // When the caller gives no change bits for scope, the composer is asked: 4 marks it
        // changed, 2 unchanged; index does the same with 32 or 16.
        if ((changed and 0xe) == 0) dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        if ((changed and 0x70) == 0) dirty = dirty or (if (composer.changed(index)) 32 else 16)
        // 146 is 2 + 16 + 128, the unchanged code in each of the first three three-bit slots, so
        // an unchanged row is skipped.
        if ((dirty and 0x2db) == 146 && composer.skipping) { composer.skipToGroupEnd(); return }
        // A composable (Int) -> Unit lambda is held as a ComposableLambda, called with the composer.
        (itemContent as ComposableLambda).invoke(index, composer, 0)
    }
}

/*
 * Stores an incoming value into a shared MutableState, with kind choosing how it is cast, filtered
 * or wrapped first: text can be stripped of whitespace or cut to digits, an attachment removed,
 * flags combined, or a route built.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState
import ru.melnera.remote.msg.MsgAdminDialog
import ru.melnera.remote.msg.MsgRoute

class StateSetters(private val state: MutableState<Any?>, private val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> state.value = value as Boolean
            1 -> state.value = value as List<*>
            // Kinds 2, 3 and 7 are library bodies, kept in src/release-forms.
            4 -> state.value = value as String
            5 -> state.value = value as String
            6 -> state.value = value as String
            8 -> state.value = value as String
            9 -> state.value = value as String
            // Stores a new list equal to the current one minus the given attachment, and only its
            // first equal element is removed.
            10 -> state.value = ((state.value as List<Attach>) - (value as Attach))
            11 -> state.value = (value as QuickButton).prompt
            12 -> { val text = value as String; val kept = StringBuilder(); for (c in text) if (!c.isWhitespace()) kept.append(c); state.value = kept.toString() }
            // Keeps digits only and caps them at five, so input "12a34567" becomes "12345".
            13 -> { val text = value as String; val kept = StringBuilder(); for (c in text) if (c.isDigit()) kept.append(c); state.value = kept.toString().take(5) }
            14 -> { val text = value as String; val kept = StringBuilder(); for (c in text) if (c.isDigit()) kept.append(c); state.value = kept.toString().take(6) }
            15 -> state.value = value as Boolean
            // The warning is logged only when access is not granted.
            16 -> { val granted = value as Boolean; state.value = granted; if (!granted) ZLog.warn("security", "Доступ не подтверждён", null) }
            17 -> state.value = value as String
            18 -> state.value = value as String
            // True only if every map value is true, and an empty map also gives true.
            19 -> state.value = (value as Map<*, *>).values.all { it as Boolean }
            20 -> state.value = value as String
            21 -> state.value = MsgRoute.History((value as MsgAdminDialog))
            22 -> state.value = MsgRoute.Chat((value as Number).toLong())
            23 -> state.value = MsgRoute.Chat((value as Number).toLong())
            24 -> state.value = (value as MsgAdminDialog)
            else -> state.value = value as String
        }
    }
}

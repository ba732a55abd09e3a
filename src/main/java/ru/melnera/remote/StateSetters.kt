package ru.melnera.remote

import androidx.compose.runtime.MutableState
import ru.melnera.remote.msg.MsgAdminDialog
import ru.melnera.remote.msg.MsgRoute
import ru.melnera.remote.msg.RU

class StateSetters(private val state: MutableState<Any?>, private val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(arg0: Any?) {
        when (kind) {
            0 -> state.value = arg0 as Boolean
            1 -> state.value = arg0 as List<*>
            // Kinds 2, 3 and 7 are library bodies, kept in src/release-forms.
            4 -> { val args = arg0 as String; val COPY = mimeMap; state.value = args }
            5 -> { val args = arg0 as String; val COPY = mimeMap; state.value = args }
            6 -> { val args = arg0 as String; val COPY = mimeMap; state.value = args }
            8 -> { val args = arg0 as String; val COPY = mimeMap; state.value = args }
            9 -> { val args = arg0 as String; val COPY = mimeMap; state.value = args }
            // Removes only the first equal attachment; if there is none, the list is unchanged.
            10 -> state.value = ((state.value as List<Attach>) - (arg0 as Attach))
            11 -> state.value = (arg0 as QuickButton).prompt
            // Drops every whitespace character, e.g. " 12 ab " becomes "12ab".
            12 -> { val args = arg0 as String; val newChanges = StringBuilder(); for (check in args) if (!check.isWhitespace()) newChanges.append(check); state.value = newChanges.toString() }
            // Keeps at most five digits, e.g. "12a345678" becomes "12345".
            13 -> { val args = arg0 as String; val newChanges = StringBuilder(); for (check in args) if (check.isDigit()) newChanges.append(check); state.value = newChanges.toString().take(5) }
            // The same as kind 13, but keeps six digits.
            14 -> { val args = arg0 as String; val newChanges = StringBuilder(); for (check in args) if (check.isDigit()) newChanges.append(check); state.value = newChanges.toString().take(6) }
            15 -> state.value = arg0 as Boolean
            // A denial is still stored, and it is also logged as a warning.
            16 -> { val granted = arg0 as Boolean; state.value = granted; if (!granted) ZLog.warn("security", "Доступ не подтверждён", null) }
            17 -> { val args = arg0 as String; val COPY = qualityOptions; state.value = args }
            18 -> state.value = arg0 as String
            // An empty map gives true, and a non-Boolean value throws.
            19 -> state.value = (arg0 as Map<*, *>).values.all { it as Boolean }
            20 -> { val args = arg0 as String; val COPY = RU; state.value = args }
            21 -> state.value = MsgRoute.History((arg0 as MsgAdminDialog))
            22 -> state.value = MsgRoute.Chat((arg0 as Number).toLong())
            23 -> state.value = MsgRoute.Chat((arg0 as Number).toLong())
            24 -> state.value = (arg0 as MsgAdminDialog)
            else -> { val args = arg0 as String; val COPY = RU; state.value = args }
        }
    }
}

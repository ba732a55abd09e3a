/*
 * Provides a set of small Compose content blocks (icons, labels and one row with a stop button),
 * packed into a single two-argument function class whose classId picks which block runs. The
 * companion builds every shared instance once with arity 2 and a fixed classId, so callers can
 * pass a ready object wherever a slot taking a Composer and a change mask is expected. On each
 * call, invoke casts its two arguments, tests the mask and the composer's skipping flag, and then
 * either emits the chosen block or skips the group. The instances hold no mutable state, so they
 * can be reused across calls and recompositions.
 */
package ru.melnera.remote

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Lambda

/**
 * Composable lambdas of ChatTab, selected by [classId].
 */
class ChatTabLambda2(arity: Int, val classId: Int) : Lambda<Any>(arity),
    Function2<Any?, Any?, Any> {
    /**
     * Every branch yields Unit, because both the emitted composable and skipToGroupEnd return
     * Unit; the Any return type only satisfies Function2. classId values 0 through 28 each select
     * their own block, and every other value, including 29 and negatives, falls through to the
     * menu icon.
     */
    override fun invoke(composer: Any?, changed: Any?): Any =
        when (classId) { 0 -> {
            // The cast throws if the first argument is null or is not a Composer.
            val composer = composer as Composer
            // The mask may arrive boxed as any Number, and toInt keeps its low 32 bits; a null
            // here makes the cast throw.
            val changed = (changed as Number).toInt()
            // Only bits 0, 1 and 3 of the mask are tested. For changed = 2, 2 and 11 gives 2, so
            // the block is skipped when the composer is skipping. For changed = 3 the result is 3,
            // and for changed = 0 it is 0, so both compose anyway. Setting bit 0 always forces
            // composition.
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Icon(
                    imageVector = Icons.Filled.ArrowDownward,
                    contentDescription = "Вниз",
                )
            } else {
                // Jumps to the end of the current group and keeps the content emitted earlier
                // instead of running the block again; this is only valid when nothing changed,
                // which is why it sits behind both checks.
                composer.skipToGroupEnd()
            }
        }
        // Branches 1 through 28 and the else branch repeat the same cast, mask and skip pattern as
        // branch 0, so any change to that pattern has to be made in each of them.
        1 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                // No style argument is passed, so the text takes its style from the surrounding
                // theme; branch 23 instead sets labelSmall explicitly.
                Text("Поиск")
            } else {
                composer.skipToGroupEnd()
            }
        }
        2 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                // Without a modifier the icon keeps its default size, unlike branches 5, 9, 22 and
                // 24, which fix it at 16 or 14 dp.
                Icon(Icons.Filled.Delete, contentDescription = "Удалить")
            } else {
                composer.skipToGroupEnd()
            }
        }
        3 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Text("Текст или /команда")
            } else {
                composer.skipToGroupEnd()
            }
        }
        4 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Text("Добавить")
            } else {
                composer.skipToGroupEnd()
            }
        }
        5 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                // A null content description marks the icon as decorative, so accessibility
                // services pass over it; this block is identical to branch 9.
                Icon(
                    Icons.Filled.Add,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                )
            } else {
                composer.skipToGroupEnd()
            }
        }
        6 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Text("Название сессии")
            } else {
                composer.skipToGroupEnd()
            }
        }
        7 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Text("Название")
            } else {
                composer.skipToGroupEnd()
            }
        }
        8 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Text("Новая сессия")
            } else {
                composer.skipToGroupEnd()
            }
        }
        9 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                // Draws the same decorative 16 dp add icon as branch 5, but as a separate classId,
                // so editing one branch leaves the other unchanged.
                Icon(
                    Icons.Filled.Add,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                )
            } else {
                composer.skipToGroupEnd()
            }
        }
        10 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Text("Поиск модели")
            } else {
                composer.skipToGroupEnd()
            }
        }
        11 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Text("Аргументы")
            } else {
                composer.skipToGroupEnd()
            }
        }
        12 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Text("Имя файла")
            } else {
                composer.skipToGroupEnd()
            }
        }
        13 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                // Shows the same label as branch 7; because the two classIds are separate,
                // changing one text does not affect the other.
                Text("Название")
            } else {
                composer.skipToGroupEnd()
            }
        }
        14 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Text("Сжать контекст")
            } else {
                composer.skipToGroupEnd()
            }
        }
        15 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Text("AGENTS.md")
            } else {
                composer.skipToGroupEnd()
            }
        }
        16 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Text("Отменить откат")
            } else {
                composer.skipToGroupEnd()
            }
        }
        17 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Text("Задачи")
            } else {
                composer.skipToGroupEnd()
            }
        }
        18 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Text("Изменения")
            } else {
                composer.skipToGroupEnd()
            }
        }
        19 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Text("Удалить сессию")
            } else {
                composer.skipToGroupEnd()
            }
        }
        20 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Text("Копировать текст")
            } else {
                composer.skipToGroupEnd()
            }
        }
        21 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Text("Откатить сюда")
            } else {
                composer.skipToGroupEnd()
            }
        }
        22 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Icon(
                    Icons.Filled.Close,
                    contentDescription = "Закрыть",
                    modifier = Modifier.size(16.dp),
                )
            } else {
                composer.skipToGroupEnd()
            }
        }
        23 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                // Places the icon, a 4 dp gap and the label in layout order, centred vertically.
                // With 10 dp of horizontal padding on each side, the row is 14 + 4 + text width +
                // 20 dp wide, and its height is the taller of 14 dp and the text plus 8 dp.
                Row(
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The 14 dp size matches the small label next to it, and the null description
                    // leaves the text to carry the meaning.
                    Icon(
                        Icons.Filled.Stop,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                    )
                    // The spacer keeps a fixed 4 dp gap between icon and label, whatever the
                    // length of the text.
                    Spacer(Modifier.width(4.dp))
                    // labelSmall is read from MaterialTheme during composition, so the label
                    // follows the active theme's typography.
                    Text("Стоп", style = MaterialTheme.typography.labelSmall)
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
        24 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Icon(
                    Icons.Filled.Close,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                )
            } else {
                composer.skipToGroupEnd()
            }
        }
        25 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Icon(
                    Icons.Filled.AttachFile,
                    contentDescription = "Файл",
                )
            } else {
                composer.skipToGroupEnd()
            }
        }
        26 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Text("Задача или /команда")
            } else {
                composer.skipToGroupEnd()
            }
        }
        27 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                // The tint comes from ZColor.Danger; branch 28 draws the same icon with the same
                // description but takes its tint from the theme's error colour.
                Icon(Icons.Filled.Stop, contentDescription = "Остановить", tint = ZColor.Danger)
            } else {
                composer.skipToGroupEnd()
            }
        }
        28 -> {
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                // colorScheme.error is read during composition, so this icon changes colour
                // together with the current theme.
                Icon(Icons.Filled.Stop, contentDescription = "Остановить", tint = MaterialTheme.colorScheme.error)
            } else {
                composer.skipToGroupEnd()
            }
        }
        else -> {
            // Catch-all for any classId outside 0 to 28. In the companion only INSTANCE_29 reaches
            // it, but any new instance with an unlisted classId would also draw this menu icon.
            val composer = composer as Composer
            val changed = (changed as Number).toInt()
            if (changed and 0b1011 != 0b0010 || !composer.skipping) {
                Icon(Icons.Filled.MoreVert, contentDescription = "Меню")
            } else {
                composer.skipToGroupEnd()
            }
        }
        }
    companion object {
        /**
         * The first argument 2 is the arity reported through Lambda and must stay 2 to match
         * Function2 and the two parameters of invoke.
         */
        @JvmField val INSTANCE_1 = ChatTabLambda2(2, 1)
        @JvmField val INSTANCE_2 = ChatTabLambda2(2, 2)
        @JvmField val INSTANCE_3 = ChatTabLambda2(2, 3)
        @JvmField val INSTANCE_4 = ChatTabLambda2(2, 4)
        @JvmField val INSTANCE_5 = ChatTabLambda2(2, 5)
        @JvmField val INSTANCE_6 = ChatTabLambda2(2, 6)
        @JvmField val INSTANCE_7 = ChatTabLambda2(2, 7)
        @JvmField val INSTANCE_8 = ChatTabLambda2(2, 8)
        @JvmField val INSTANCE_9 = ChatTabLambda2(2, 9)
        @JvmField val INSTANCE_10 = ChatTabLambda2(2, 10)
        @JvmField val INSTANCE_11 = ChatTabLambda2(2, 11)
        @JvmField val INSTANCE_12 = ChatTabLambda2(2, 12)
        @JvmField val INSTANCE_13 = ChatTabLambda2(2, 13)
        @JvmField val INSTANCE_14 = ChatTabLambda2(2, 14)
        @JvmField val INSTANCE_15 = ChatTabLambda2(2, 15)
        @JvmField val INSTANCE_16 = ChatTabLambda2(2, 16)
        @JvmField val INSTANCE_17 = ChatTabLambda2(2, 17)
        @JvmField val INSTANCE_18 = ChatTabLambda2(2, 18)
        @JvmField val INSTANCE_19 = ChatTabLambda2(2, 19)
        @JvmField val INSTANCE_20 = ChatTabLambda2(2, 20)
        @JvmField val INSTANCE_21 = ChatTabLambda2(2, 21)
        /**
         * INSTANCE carries classId 0 without a numeric suffix; its place in the list has no
         * effect, because no instance depends on another.
         */
        @JvmField val INSTANCE = ChatTabLambda2(2, 0)
        @JvmField val INSTANCE_22 = ChatTabLambda2(2, 22)
        @JvmField val INSTANCE_23 = ChatTabLambda2(2, 23)
        @JvmField val INSTANCE_24 = ChatTabLambda2(2, 24)
        @JvmField val INSTANCE_25 = ChatTabLambda2(2, 25)
        @JvmField val INSTANCE_26 = ChatTabLambda2(2, 26)
        @JvmField val INSTANCE_27 = ChatTabLambda2(2, 27)
        @JvmField val INSTANCE_28 = ChatTabLambda2(2, 28)
        /**
         * classId 29 has no branch of its own, so this instance draws the menu icon from the else
         * branch.
         */
        @JvmField val INSTANCE_29 = ChatTabLambda2(2, 29)
    }
}

/*
 * Builds the body of one status card inside a Compose column and picks the layout from the fixed
 * classId. Both MutableState fields are read during composition, so a change to either one
 * recomposes the card. statusState supplies the stats record or the connection status.
 * errorOrFlagState supplies an error text for the stats view, or is handed to the click action of
 * the two button views. Each button wraps its action in remember, so the action stays as first
 * built while its enabled flag follows the latest status.
 */
package ru.melnera.remote

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Card bodies of the tools and smart-home tabs: 0 renders computer stats, 1 the games launcher, anything else the power block.
class DeviceCardContents(
    private val statusState: MutableState<*>,
    private val errorOrFlagState: MutableState<*>,
    private val classId: Int
) {

    /**
     * operator invoke lets a caller write card(scope) from inside a Column content block, which
     * emits the layout chosen by classId into that composition.
     */
    @Composable
    operator fun invoke(
        scope: ColumnScope
    ) {

        // classId is a constructor val, so a given instance takes the same branch on every
        // recomposition, and each remember below stays at a stable composition position.
        when (classId) {

            0 -> {

            ZSectionLabel("Компьютер")

            Spacer(
                Modifier.height(6.dp)
            )

            // In this branch statusState must hold a SystemStats or null, since any other value
            // makes the cast throw. Null means no stats are available.
            val value = statusState.value as SystemStats?

            if (value == null) {

                // With no stats, a non-null errorOrFlagState shows an error line and a null one
                // shows a spinner. Clearing the error while stats are still null puts the card
                // back into the loading view.
                if (errorOrFlagState.value != null) {

                    // The message interpolates whatever object the state holds through its string
                    // form, so the error value is shown as is, with no formatting.
                    Text(
                        text = "Нет данных: ${errorOrFlagState.value}",
                        color = ZColor.Danger,
                        style = MaterialTheme.typography.bodySmall
                    )

                } else {

                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = ZColor.Accent,
                        strokeWidth = 2.dp
                    )
                }

            } else {

                // Every row in this card passes null as the third argument to ZKeyValue.
                ZKeyValue("Имя", value.pc, null)

                ZKeyValue("Ядер", value.cores.toString(), null)

                // For example, 93784 seconds gives days 1, hours 7384 / 3600 = 2 and minutes 184 /
                // 60 = 3, shown as 1 д 2 ч. 5000 seconds gives 0 days, 1 hour and 1400 / 60 = 23
                // minutes, shown as 1 ч 23 мин.
                val uptime = value.uptimeSeconds
                val days = uptime / 86400
                val hours = uptime % 86400 / 3600
                // uptime % 3600 gives the same minutes as the remainder left after whole hours,
                // because a day is a whole number of hours.
                val minutes = uptime % 3600 / 60

                ZKeyValue(
                    "Аптайм",

                    when {
                        // Only the two largest units are shown, so minutes drop out once uptime
                        // reaches a day. Anything under a minute shows 0 мин.
                        days > 0 ->
                            "$days д $hours ч"

                        hours > 0 ->
                            "$hours ч $minutes мин"

                        else ->
                            "$minutes мин"
                    },

                    null
                )

                ZKeyValue(
                    "Процессов",
                    value.processes.toString(),
                    null
                )

                // Both disk figures are printed exactly as received, with no rounding or unit
                // conversion here.
                ZKeyValue(
                    "Диск",
                    "${value.diskFreeGb}" +
                            " ГБ свободно из" +
                            " ${value.diskTotalGb}",
                    null
                )
            }

            }
            // In the games branch, statusState must hold a BoxStatus or null, and only its
            // connected flag is read.
            1 -> {

            ZSectionLabel("Игры")

            Spacer(
                Modifier.height(4.dp)
            )

            // The description and the subtitle below are fixed strings and do not depend on either
            // state.
            Text(
                text =
                    "Запускает игру на компьютере" +
                            " и сразу выводит её на приставку",

                color = ZColor.Muted,

                style =
                    MaterialTheme.typography
                        .labelSmall
            )

            Spacer(
                Modifier.height(12.dp)
            )

            // The whole row acts as the button. clip comes before background, so the gradient
            // follows the rounded corners, and the border uses the same 14 dp shape. The row
            // accepts taps only when the status is non-null and connected is exactly true. A null
            // status or a false flag leaves the row visible but unclickable.
            Row(

                modifier =
                    Modifier

                        .fillMaxWidth()

                        .height(54.dp)

                        .clip(
                            RoundedCornerShape(14.dp)
                        )

                        .background(

                            Brush.linearGradient(

                                listOf(

                                    ZColor.Success
                                        .copy(alpha = 0.20f),

                                    ZColor.AccentSoft
                                )
                            )
                        )

                        .border(

                            1.dp,

                            ZColor.Success
                                .copy(alpha = 0.40f),

                            RoundedCornerShape(14.dp)
                        )

                        .clickable(

                            enabled =

                                (statusState.value as BoxStatus?)?.connected == true,

                            onClick =
                                remember {
                                    // remember has no keys, so this action is built once for this
                                    // position in the composition and keeps the errorOrFlagState it
                                    // was first given across recompositions.
                                    BoxCardActions(errorOrFlagState, 23)
                                }
                        ),

                horizontalArrangement =
                    Arrangement.Center,

                verticalAlignment =
                    Alignment.CenterVertically
            ) {

                    // contentDescription is null, so accessibility services read only the texts
                    // placed beside the icon.
                    Icon(

                        imageVector =
                            Icons.Filled.SportsEsports,

                        contentDescription = null,

                        modifier =
                            Modifier.size(22.dp),

                        tint =
                            ZColor.Success
                    )

                    Spacer(
                        Modifier.width(10.dp)
                    )

                    // The column stacks the title over the subtitle, to the right of the icon and
                    // the 10 dp gap.
                    Column(

                        verticalArrangement =
                            Arrangement.Top,

                        horizontalAlignment =
                            Alignment.Start
                    ) {

                        Text(
                            text = "Игры",
                            color = ZColor.Text,
                            fontWeight = FontWeight.SemiBold,
                            style =
                                MaterialTheme.typography
                                    .labelLarge
                        )

                        // The subtitle names a single fixed game and is not read from statusState.
                        Text(
                            text =
                                "UFC 4" +
                                        " · одним нажатием",

                            color = ZColor.Muted,

                            style =
                                MaterialTheme.typography
                                    .labelSmall
                        )
                    }
            }

            }
            else -> {

            // The power branch uses the same BoxStatus precondition and the same enabled rule as
            // the games button, drawn in danger colors.
            ZSectionLabel(
                "Питание"
            )

            Spacer(
                Modifier.height(10.dp)
            )

            // The note about restart time is static text and does not track any progress of the
            // restart.
            Text(
                text =
                    "Перезагрузка занимает около минуты." +
                            " Приставка сама вернётся в сеть.",

                color = ZColor.Muted,

                style =
                    MaterialTheme.typography
                        .labelSmall
            )

            Spacer(
                Modifier.height(12.dp)
            )

            // The clip, background and border follow the same order as in the games row, but the
            // background here is a flat translucent tint rather than a gradient.
            Row(

                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(50.dp)

                        .clip(
                            RoundedCornerShape(
                                14.dp
                            )
                        )

                        .background(

                            ZColor.Danger.copy(
                                alpha = 0.15f
                            )
                        )

                        .border(

                            1.dp,

                            ZColor.Danger
                                .copy(alpha = 0.45f),

                            RoundedCornerShape(
                                14.dp
                            )
                        )

                        .clickable(

                            enabled =
                                (statusState.value as BoxStatus?)?.connected == true,

                            onClick =
                                remember {
                                    // This action is built once, like the games action, but with
                                    // 24 instead of 23. The two buttons pass BoxCardActions the
                                    // same errorOrFlagState and different numbers.
                                    BoxCardActions(
                                        errorOrFlagState,
                                        24
                                    )
                                }
                        ),

                horizontalArrangement =
                    Arrangement.Center,

                verticalAlignment =
                    Alignment.CenterVertically
            ) {

                    // The icon is 20 dp with an 8 dp gap, slightly smaller than the games icon, to
                    // fit the 50 dp row height.
                    Icon(

                        imageVector =
                            Icons.Filled.PowerSettingsNew,

                        contentDescription =
                            null,

                        modifier =
                            Modifier.size(20.dp),

                        tint =
                            ZColor.Danger
                    )

                    Spacer(
                        Modifier.width(8.dp)
                    )

                    // The label is the first positional argument of Text, so it is its text
                    // parameter. Its danger color matches the icon tint and border.
                    Text(

                        "Перезагрузить приставку",

                        color =
                            ZColor.Danger,

                        style =
                            MaterialTheme.typography
                                .labelLarge
                    )
            }

            }
        }
    }
}

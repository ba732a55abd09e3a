/*
 * Shows a short introductory carousel and reports completion through the single onFinish callback.
 * The pages list supplies each step's icon, title, body and accent. Onboarding keeps the current
 * step index in remembered state and cross-fades the step content whenever that index changes. It
 * draws a dot row marking the current step and advances when the primary button is tapped. On the
 * final step the button finishes instead, and the skip text finishes from any step.
 */
package ru.melnera.remote

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Chat
import androidx.compose.material.icons.rounded.DesktopWindows
import androidx.compose.material.icons.rounded.QrCodeScanner
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The order of this list is the order of the steps. Its size sets the number of indicator dots and
 * which index counts as last, so adding a page needs no other change below.
 */
val pages = listOf(
    OnboardingPage(
        Icons.Rounded.DesktopWindows,
        "Экран компьютера в кармане",
        "Видео в реальном времени, мышь, клавиатура, стрелки и зум. 120 кадров в секунду по локальной сети.",
        ZColor.Accent,
    ),
    OnboardingPage(
        Icons.Rounded.Chat,
        "OpenCode под рукой",
        "Ставьте задачи агенту с телефона и следите за работой: файлы, инструменты, разрешения — всё на виду.",
        ZColor.Sky,
    ),
    OnboardingPage(
        Icons.Rounded.QrCodeScanner,
        "Подключение за один шаг",
        "Наведите камеру на QR-код в окне ZRemote Agent — адрес, PIN и защищённый канал настроятся сами.",
        ZColor.Sand,
    ),
)

/**
 * The caller decides what finishing means; this composable only invokes onFinish and never hides
 * itself.
 */
@Composable
fun Onboarding(onFinish: () -> Unit) {
    // Starts at 0 and only grows through the primary button. It never passes lastIndex, because on
    // the last step the button calls onFinish instead of incrementing. Being held by remember, it
    // is kept across recompositions but not across configuration changes.
    var index by remember { mutableIntStateOf(0) }
    val page = pages[index.coerceIn(0, pages.lastIndex)]
    // With three pages this is true only at index 2, which switches the button's label and action.
    val last = index == pages.lastIndex

    ZBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp, vertical = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The 0.6 and 1 weights split the leftover height so the step content sits above
            // centre, with about 0.6/1.6 of the free space above it.
            Spacer(Modifier.weight(0.6f))

            // Keyed on index, so each increment fades the old step out while the new one fades in.
            // The lambda's i is the state being drawn, which can be the outgoing index
            // mid-transition, so the content reads pages[i].
            AnimatedContent(
                targetState = index,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "onboarding",
            ) { i ->
                val current = pages[i.coerceIn(0, pages.lastIndex)]
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    ZHeroIcon(
                        icon = current.icon,
                        accent = current.accent,
                        modifier = Modifier.padding(bottom = 10.dp),
                    )
                    Text(
                        text = current.title,
                        style = MaterialTheme.typography.titleLarge,
                        color = ZColor.Foreground,
                    )
                    Spacer(Modifier.size(12.dp))
                    Text(
                        text = current.body,
                        style = MaterialTheme.typography.bodyMedium,
                        color = ZColor.Muted,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // Pushes the dots, button and skip text to the bottom of the screen.
            Spacer(Modifier.weight(1f))

            // Индикаторы шагов.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(bottom = 24.dp),
            ) {
                // The current step's dot widens to 22 dp and takes the accent colour, while the
                // others stay 8 dp circles; on the second of three steps the middle dot is the
                // wide one.
                pages.indices.forEach { i ->
                    Box(
                        Modifier
                            .size(width = if (i == index) 22.dp else 8.dp, height = 8.dp)
                            .background(
                                if (i == index) ZColor.Accent else ZColor.Line,
                                CircleShape,
                            ),
                    )
                }
            }

            // The label and the action both follow last, so the text always matches what a tap
            // does.
            ZPrimaryButton(
                text = if (last) "Начать" else "Далее",
                onClick = { if (last) onFinish() else index++ },
            )

            // Пропуск доступен с любого шага.
            Text(
                text = "Пропустить",
                style = MaterialTheme.typography.labelMedium,
                color = ZColor.Faint,
                modifier = Modifier
                    .padding(top = 10.dp)
                    .clickable(onClick = onFinish)
                    .padding(8.dp),
            )
        }
    }
}

/*
 * Composable content lambda for the "Далее" button label. Its text color depends on answered. The
 * style is the current LocalTypography labelLarge, with fixed padding.
 */
package ru.melnera.remote

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class NextButtonContent(private val answered: Boolean) : Lambda<Unit>(2), Function2<ComposerImpl, Int, Unit> {override fun invoke(arg0: ComposerImpl, arg1: Int) {
                            // Compose skip check: when the changed flags masked with 0xb equal 2
                            // and the composer is skipping, nothing is drawn and the group is
                            // skipped.
                            if (arg1 and 0x0000000b != 2 || !arg0.skipping) {
                                Text(
                                    text = "Далее",
                                    color = when {
                                        // When answered, the label uses a fixed color literal;
                                        // otherwise it uses ZColor.Muted.
                                        answered -> Color(4278460702L)
                                        else -> ZColor.Muted
                                    },
                                    style = (arg0.consume(LocalTypography) as Typography).labelLarge,
                                    modifier = Modifier.padding(horizontal = 18.dp, vertical = 9.dp),
                                )
                            } else {
                                arg0.skipToGroupEnd()
                            }
                        }}

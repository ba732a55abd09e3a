/*
 * Composes one of three content bodies picked by classId. Case 0 draws a status pill: a row node
 * holding a circle in the stored color, the text label and, when trailing is non-null, a thin
 * divider and the trailing text. Case 1 wraps a `ChatTabKt$ErrorBanner$1` body in a composable
 * lambda, supplying color and labelLarge as content color and text style. Case 2 passes color, a
 * TextStyle and a composable to TextFieldImplKt.Decoration_KTwxG1Y. The text and trailing fields
 * are untyped and are cast differently in each case, so their types must match classId.
 */
package ru.melnera.remote

import androidx.camera.core.impl.`Timebase$EnumUnboxingLocalUtility`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.TextFieldImplKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.internal.Lambda

// classId 0 draws the status pill row; 1 and 2 are other content lambdas sharing this class
class ZStatusPillContentLambda(
    private val color: Long,
    private val text: Any?,
    private val trailing: Any?,
    private val classId: Int,
) : Function2<ComposerImpl, Int, Unit>, Lambda<Unit>(2) {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        when (classId) {
            0 -> {
                // changed = 6 masks to 2 and skips when the composer allows it; changed = 7 masks
                // to 3 and draws the pill.
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val companion = Modifier.Companion
                    // spacing (7) is reused for the row padding, the dot size, the label's leading
                    // padding and the divider's padding, so changing it moves all four together.
                    val spacing = 7f
                    val modifier = OffsetKt.padding_VpY3zN4(companion, 11f, spacing)
                    val vertical = Alignment.Companion.CenterVertically
                    // Each group started here needs a matching close, in reverse order, before
                    // this branch returns. Otherwise the composer's group structure no longer
                    // lines up.
                    composer.startReplaceableGroup(693286680)
                    val measurePolicy = RowKt.rowMeasurePolicy(Arrangement.Start, vertical, composer)
                    composer.startReplaceableGroup(-1323940314)
                    val compoundKey = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalScope()
                    val factory = ComposeUiNode.Companion.Constructor
                    val materialized = LayoutKt.modifierMaterializerOf(modifier)
                    // Reached only when the composer's applier is not an Applier. invalidApplier
                    // then raises an error instead of building the node.
                    if (composer.applier !is Applier<*>) {
                        Updater.invalidApplier()
                    }
                    composer.startReusableNode()
                    // The first composition creates the row's layout node, and later passes reuse
                    // the node already recorded. The measure policy and locals set next are
                    // therefore applied on both paths.
                    if (composer.inserting) composer.createNode(
                        factory
                    )
                    else composer.useNode()
                    Updater.set_impl(composer, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    // store the compound key hash on the node when it is new or has changed
                    if (composer.inserting || composer.rememberedValue() != compoundKey) {
                        `Timebase$EnumUnboxingLocalUtility`.m(compoundKey, composer, compoundKey, setCompositeKeyHash)
                    }
                    `Timebase$EnumUnboxingLocalUtility`.m(0, materialized, SkippableUpdater(composer), composer, 2058660585)
                    val dotModifier = SizeKt.size_3ABfNKs(companion, spacing)
                    val shape = RoundedCornerShapeKt.CircleShape
                    // The status dot is an empty Box whose background is the stored color, clipped
                    // to CircleShape and sized from spacing.
                    BoxKt.Box(ImageKt.background_bw27NRU(dotModifier, color, shape), composer, 0)
                    val localTypography = TypographyKt.LocalTypography
                    // The label style comes from LocalTypography at composition time, so it
                    // follows whichever theme is in effect where this content is composed.
                    val textStyle = composer.consume(localTypography).labelSmall
                    val textColor = ZColor.Text
                    val textModifier = OffsetKt.`padding_qDBjuR0$default`(companion, spacing, 0f, 0f, 0f, 14)
                    // In case 0, text is cast to String, so it must hold a non-null String.
                    TextKt.Text__4IGK_g(
                        text as String,
                        textModifier,
                        textColor,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        1,
                        0,
                        null,
                        textStyle,
                        composer,
                        48,
                        3072,
                        57336
                    )
                    // This group wraps the optional trailing part, so the slot layout stays
                    // consistent whether trailing is null or not.
                    composer.startReplaceableGroup(531051819)
                    val trailingText = trailing as String?
                    if (trailingText != null) {
                        // The divider before the trailing text is a 1 by 10 bar with spacing on
                        // both horizontal sides. It is filled from the label color with 0.25
                        // passed to Color's copy.
                        BoxKt.Box(
                            ImageKt.background_bw27NRU(
                                SizeKt.size_VpY3zN4(
                                    OffsetKt.`padding_VpY3zN4$default`(companion, spacing, 0f, 2),
                                    1f,
                                    10f
                                ),
                                Color.`copy_wmQWz5c$default`(0.25f, textColor),
                                ColorKt.RectangleShape
                            ),
                            composer,
                            0
                        )
                        // The trailing text uses labelSmall like the label, but with the softer
                        // ZColor.TextSoft color and no modifier.
                        val trailingStyle = composer.consume(localTypography).labelSmall
                        TextKt.Text__4IGK_g(
                            trailingText,
                            null,
                            ZColor.TextSoft,
                            0L,
                            null,
                            null,
                            null,
                            0L,
                            null,
                            null,
                            0L,
                            0,
                            false,
                            1,
                            0,
                            null,
                            trailingStyle,
                            composer,
                            0,
                            3072,
                            57338
                        )
                    }
                    `Timebase$EnumUnboxingLocalUtility`.m(composer, false, false, true, false)
                    // Closes a group still open in this branch. The number of closes must match
                    // the starts above.
                    composer.end(false)
                }
            }
            1 -> {
                // Cases 1 and 2 test only the low two bits. changed = 2 skips when allowed, while
                // 0 or 3 recomposes.
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val textStyle = composer.consume(TypographyKt.LocalTypography).labelLarge
                    // Wraps the banner body under a fixed key so Compose can track it across
                    // recompositions. Here text must hold PaddingValues and trailing a Function3.
                    val content = ThreadMap_jvmKt.composableLambda(
                        composer,
                        1327513942,
                        `ChatTabKt$ErrorBanner$1`(text as PaddingValues, 10, trailing as Function3<*, *, *>)
                    )
                    // color becomes the content color and labelLarge the text style for everything
                    // composed inside content.
                    CardKt.ProvideContentColorTextStyle_3J_VO9M(color, textStyle, content, composer, 384)
                }
            }
            else -> {
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // In case 2, text must hold a TextStyle and trailing a two-argument function,
                    // or these casts throw.
                    val style = text as TextStyle
                    val decorated = trailing as Function2<*, *, *>
                    TextFieldImplKt.Decoration_KTwxG1Y(color, style, decorated, composer, 0, 0)
                }
            }
        }
    }
}

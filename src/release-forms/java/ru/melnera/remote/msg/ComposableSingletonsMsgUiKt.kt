/*
 * Collects thirty prebuilt composable lambdas that serve as slot and row content: text labels,
 * icons, and a small row with a spinner and "отправляю…". Every lambda follows one pattern: it
 * tests its changed flags together with ComposerImpl.skipping, then either calls skipToGroupEnd or
 * emits its elements into the composer it receives. Four of them draw icons that are built from
 * path commands on first use and cached in static fields on SpanUtil, Logger and DpKt, so later
 * compositions reuse the stored ImageVector. Colors come from ZColor and text sizes from
 * ErrorUtils.getSp.
 */
package ru.melnera.remote.msg

import androidx.biometric.ErrorUtils
import androidx.camera.core.AspectRatio
import androidx.camera.core.Logger
import androidx.camera.core.impl.`Timebase$EnumUnboxingLocalUtility`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.PersistentCompositionLocalMap
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.DpKt
import androidx.media3.common.FileTypes
import androidx.media3.common.text.SpanUtil
import kotlin.math.MathKt
import okhttp3.Headers
import okhttp3.internal.http2.`ErrorCode$EnumUnboxingLocalUtility`
import ru.melnera.remote.ZColor

object `ComposableSingletons$MsgUiKt` {

    /**
     * Plain "Логин" label with no ZColor or getSp argument, unlike the styled labels further down.
     * With changedT = 0 the mask gives 0 and the text is drawn; with changedT = 2 it gives 2 and
     * is skipped if the composer is skipping.
     */
    @JvmField
    val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(
        -1216005690,
        { impl: ComposerImpl, changedT: Int ->
            if ((changedT and 11) != 2 || !impl.skipping) {
                TextKt.Text__4IGK_g(
                    "Логин",
                    null,
                    0,
                    0,
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    impl,
                    6,
                    0,
                    131070
                )
            } else {
                // Reached only when the flags report no change and the composer is skipping, so
                // the label emitted on an earlier pass stays as it was.
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * "Пароль" label built exactly like lambda_1 and differing only in its string; it is a
     * separate instance, so either can change without touching the other.
     */
    @JvmField
    val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(
        -1760027345,
        { impl: ComposerImpl, changedT: Int ->
            if ((changedT and 11) != 2 || !impl.skipping) {
                TextKt.Text__4IGK_g(
                    "Пароль",
                    null,
                    0,
                    0,
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    impl,
                    6,
                    0,
                    131070
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Row-scoped content: an accent-tinted person-add icon at 16 dp, a 4 dp spacer, and the accent
     * "добавить" label at getSp(12). The icon comes from the shared SpanUtil._personAdd cache.
     */
    @JvmField
    val lambda_3: ComposableLambdaImpl = ComposableLambdaImpl(
        -61076568,
        { instance: RowScopeInstance, impl: ComposerImpl, intValue: Int ->
            val modifier: Modifier.Companion = Modifier
            // The row variant masks with 81 and expects 16. intValue = 16 or 18 both mask to 16
            // and skip when the composer is skipping; intValue = 0 masks to 0 and draws.
            if ((intValue and 81) != 16 || !impl.skipping) {
                // The cached vector is read first, and the path is rebuilt only while
                // SpanUtil._personAdd is still null. The builder code below therefore normally
                // runs on the first composition that finds the field empty.
                val personAdd: ImageVector? = SpanUtil._personAdd
                var imageVector: ImageVector? = personAdd
                if (personAdd == null) {
                    // The builder is named Rounded.PersonAdd and filled with solid black. Icon
                    // applies its own tint when drawing, so the accent color, not black, is what
                    // shows.
                    val builder = ImageVector.Builder("Rounded.PersonAdd")
                    val solidColor = SolidColor(Color.Black)
                    // builder1 collects the path commands. Each close() ends a subpath and the
                    // following moveTo starts the next, so all three closed shapes land in one
                    // path with one fill.
                    val builder1 = `ErrorCode$EnumUnboxingLocalUtility`.m(15.0f, 12.0f)
                    builder1.curveToRelative(2.21f, 0.0f, 4.0f, -1.79f, 4.0f, -4.0f)
                    builder1.reflectiveCurveToRelative(-1.79f, -4.0f, -4.0f, -4.0f)
                    builder1.reflectiveCurveToRelative(-4.0f, 1.79f, -4.0f, 4.0f)
                    builder1.reflectiveCurveToRelative(1.79f, 4.0f, 4.0f, 4.0f)
                    builder1.close()
                    builder1.moveTo(6.0f, 10.0f)
                    builder1.lineTo(6.0f, 8.0f)
                    builder1.curveToRelative(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f)
                    builder1.reflectiveCurveToRelative(-1.0f, 0.45f, -1.0f, 1.0f)
                    builder1.verticalLineToRelative(2.0f)
                    builder1.lineTo(2.0f, 10.0f)
                    builder1.curveToRelative(-0.55f, 0.0f, -1.0f, 0.45f, -1.0f, 1.0f)
                    builder1.reflectiveCurveToRelative(0.45f, 1.0f, 1.0f, 1.0f)
                    builder1.horizontalLineToRelative(2.0f)
                    builder1.verticalLineToRelative(2.0f)
                    builder1.curveToRelative(0.0f, 0.55f, 0.45f, 1.0f, 1.0f, 1.0f)
                    builder1.reflectiveCurveToRelative(1.0f, -0.45f, 1.0f, -1.0f)
                    builder1.verticalLineToRelative(-2.0f)
                    builder1.horizontalLineToRelative(2.0f)
                    builder1.curveToRelative(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
                    builder1.reflectiveCurveToRelative(-0.45f, -1.0f, -1.0f, -1.0f)
                    builder1.lineTo(6.0f, 10.0f)
                    builder1.close()
                    builder1.moveTo(15.0f, 14.0f)
                    builder1.curveToRelative(-2.67f, 0.0f, -8.0f, 1.34f, -8.0f, 4.0f)
                    builder1.verticalLineToRelative(1.0f)
                    builder1.curveToRelative(0.0f, 0.55f, 0.45f, 1.0f, 1.0f, 1.0f)
                    builder1.horizontalLineToRelative(14.0f)
                    builder1.curveToRelative(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
                    builder1.verticalLineToRelative(-1.0f)
                    builder1.curveToRelative(0.0f, -2.66f, -5.33f, -4.0f, -8.0f, -4.0f)
                    builder1.close()
                    // One addPath call adds every subpath with solidColor. The vector goes into
                    // SpanUtil._personAdd only after build() returns, so the field holds either
                    // null or a finished image.
                    ImageVector.Builder.`addPath_oIyEayM$default`(builder, builder1.namesAndValues, solidColor)
                    imageVector = builder.build()
                    SpanUtil._personAdd = imageVector
                }
                // Accent is read once and used for both the icon tint and the label color, which
                // keeps the two matched.
                val accent: Long = ZColor.Accent
                // The content description is null, so the icon relies on the neighbouring
                // "добавить" text for meaning; the size modifier fixes it at 16 dp.
                IconKt.Icon_ww6aTOc(
                    imageVector, null, SizeKt.size_3ABfNKs(modifier, 16f), accent,
                    impl, 432, 0
                )
                // The 4 dp spacer separates icon and text; Row lays the three children out in call
                // order.
                OffsetKt.Spacer(impl, SizeKt.width_3ABfNKs(modifier, 4f))
                TextKt.Text__4IGK_g("добавить", null, accent, ErrorUtils.getSp(12), null,
                    null, null, 0, null, null, 0, 0, false, 0, 0, null, null, impl,
                    3078, 0, 131058)
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Same layout as lambda_3, but with the admin-panel icon cached in
     * SpanUtil._adminPanelSettings and the label "админка", both in ZColor.Sand.
     */
    @JvmField
    val lambda_4: ComposableLambdaImpl = ComposableLambdaImpl(
        -2052094319,
        { instance: RowScopeInstance, impl: ComposerImpl, intValue: Int ->
            val modifier: Modifier.Companion = Modifier
            // Same row skip test as lambda_3: a masked value of 16 plus a skipping composer leaves
            // the previous icon and label in place.
            if ((intValue and 81) != 16 || !impl.skipping) {
                // Same cache check as lambda_3. Here the built vector goes into the static field
                // first and is then copied into the local used by Icon.
                var imageVector: ImageVector? = SpanUtil._adminPanelSettings
                if (imageVector == null) {
                    val builder = ImageVector.Builder("Rounded.AdminPanelSettings")
                    val l2 = Color.Black
                    val solidColor = SolidColor(l2)
                    val builder1 = `ErrorCode$EnumUnboxingLocalUtility`.m(17.0f, 11.0f)
                    builder1.curveToRelative(0.34f, 0.0f, 0.67f, 0.04f, 1.0f, 0.09f)
                    builder1.verticalLineTo(7.58f)
                    builder1.curveToRelative(0.0f, -0.8f, -0.47f, -1.52f, -1.2f, -1.83f)
                    builder1.lineToRelative(-5.5f, -2.4f)
                    builder1.curveToRelative(-0.51f, -0.22f, -1.09f, -0.22f, -1.6f, 0.0f)
                    builder1.lineToRelative(-5.5f, 2.4f)
                    builder1.curveTo(3.47f, 6.07f, 3.0f, 6.79f, 3.0f, 7.58f)
                    builder1.verticalLineToRelative(3.6f)
                    builder1.curveToRelative(0.0f, 4.54f, 3.2f, 8.79f, 7.5f, 9.82f)
                    builder1.curveToRelative(0.55f, -0.13f, 1.08f, -0.32f, 1.6f, -0.55f)
                    builder1.curveTo(11.41f, 19.47f, 11.0f, 18.28f, 11.0f, 17.0f)
                    builder1.curveTo(11.0f, 13.69f, 13.69f, 11.0f, 17.0f, 11.0f)
                    builder1.close()
                    ImageVector.Builder.`addPath_oIyEayM$default`(builder, builder1.namesAndValues, solidColor)
                    // This icon uses two separate paths, each with its own SolidColor of the same
                    // black, added by two addPath calls in order. The second path is drawn over
                    // the first.
                    val solidColor2 = SolidColor(l2)
                    val builder2 = `ErrorCode$EnumUnboxingLocalUtility`.m(17.0f, 13.0f)
                    builder2.curveToRelative(-2.21f, 0.0f, -4.0f, 1.79f, -4.0f, 4.0f)
                    builder2.curveToRelative(0.0f, 2.21f, 1.79f, 4.0f, 4.0f, 4.0f)
                    builder2.reflectiveCurveToRelative(4.0f, -1.79f, 4.0f, -4.0f)
                    builder2.curveTo(21.0f, 14.79f, 19.21f, 13.0f, 17.0f, 13.0f)
                    builder2.close()
                    // A moveTo after each close opens another subpath inside builder2, so the
                    // second path holds three closed shapes under one fill.
                    builder2.moveTo(17.0f, 14.38f)
                    builder2.curveToRelative(0.62f, 0.0f, 1.12f, 0.51f, 1.12f, 1.12f)
                    builder2.reflectiveCurveToRelative(-0.51f, 1.12f, -1.12f, 1.12f)
                    builder2.reflectiveCurveToRelative(-1.12f, -0.51f, -1.12f, -1.12f)
                    builder2.reflectiveCurveTo(16.38f, 14.38f, 17.0f, 14.38f)
                    builder2.close()
                    builder2.moveTo(17.0f, 19.75f)
                    builder2.curveToRelative(-0.93f, 0.0f, -1.74f, -0.46f, -2.24f, -1.17f)
                    builder2.curveToRelative(0.05f, -0.72f, 1.51f, -1.08f, 2.24f, -1.08f)
                    builder2.reflectiveCurveToRelative(2.19f, 0.36f, 2.24f, 1.08f)
                    builder2.curveTo(18.74f, 19.29f, 17.93f, 19.75f, 17.0f, 19.75f)
                    builder2.close()
                    ImageVector.Builder.`addPath_oIyEayM$default`(builder, builder2.namesAndValues, solidColor2)
                    val imageVectorBuild = builder.build()
                    SpanUtil._adminPanelSettings = imageVectorBuild
                    imageVector = imageVectorBuild
                }
                // Sand tints both the icon and the label, mirroring how lambda_3 uses Accent.
                val sand = ZColor.Sand
                IconKt.Icon_ww6aTOc(
                    imageVector, null, SizeKt.size_3ABfNKs(modifier, 16f), sand,
                    impl, 432, 0
                )
                OffsetKt.Spacer(impl, SizeKt.width_3ABfNKs(modifier, 4f))
                val sp: Long = ErrorUtils.getSp(12)
                TextKt.Text__4IGK_g("админка", null, sand, sp, null, null,
                    null, 0, null, null, 0, 0, false, 0, 0, null, null, impl,
                    3078, 0, 131058)
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Copy icon from FileTypes.getContentCopy(), tinted ZColor.Muted and described as
     * "копировать". No size modifier is passed here, unlike the row icons above.
     */
    @JvmField
    val lambda_5: ComposableLambdaImpl = ComposableLambdaImpl(
        -1377750732,
        { impl: ComposerImpl, changedT: Int ->
            if ((changedT and 11) != 2 || !impl.skipping) {
                IconKt.Icon_ww6aTOc(
                    FileTypes.getContentCopy(),
                    "копировать",
                    null,
                    ZColor.Muted,
                    impl,
                    48,
                    4
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Share icon from AspectRatio.getShare() in ZColor.Accent, described as "отправить". lambda_22
     * draws the same vector at 18 dp with no description.
     */
    @JvmField
    val lambda_6: ComposableLambdaImpl = ComposableLambdaImpl(
        2012699499,
        { impl: ComposerImpl, changedT: Int ->
            if ((changedT and 11) != 2 || !impl.skipping) {
                IconKt.Icon_ww6aTOc(
                    AspectRatio.getShare(),
                    "отправить",
                    null,
                    ZColor.Accent,
                    impl,
                    48,
                    4
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Row-scoped "Добавить" label. The empty then-branch with an early return in the else is the
     * skip test inverted: the Text call below runs whenever the test does not send control to
     * skipToGroupEnd.
     */
    @JvmField
    val lambda_7: ComposableLambdaImpl = ComposableLambdaImpl(
        -1583259698,
        { instance: RowScopeInstance, impl: ComposerImpl, intValue: Int ->
            if ((intValue and 81) != 16 || !impl.skipping) {
            } else {
                // After skipToGroupEnd the lambda must return at once; falling through would emit
                // the label again inside a group the composer has already skipped.
                impl.skipToGroupEnd()
                return@ComposableLambdaImpl
            }
            TextKt.Text__4IGK_g(
                "Добавить",
                null,
                0,
                0,
                null,
                null,
                null,
                0,
                null,
                null,
                0,
                0,
                false,
                0,
                0,
                null,
                null,
                impl,
                6,
                0,
                131070
            )
        }, false)

    /**
     * "Отмена" label. lambda_19 and lambda_25 emit the same text as separate instances, so
     * changing this one does not change those.
     */
    @JvmField
    val lambda_8: ComposableLambdaImpl = ComposableLambdaImpl(
        1404565200,
        { instance: RowScopeInstance, impl: ComposerImpl, intValue: Int ->
            if ((intValue and 81) != 16 || !impl.skipping) {
            } else {
                impl.skipToGroupEnd()
                return@ComposableLambdaImpl
            }
            TextKt.Text__4IGK_g(
                "Отмена",
                null,
                0,
                0,
                null,
                null,
                null,
                0,
                null,
                null,
                0,
                0,
                false,
                0,
                0,
                null,
                null,
                impl,
                6,
                0,
                131070
            )
        }, false)

    /**
     * Title text "Добавить контакт" for a plain slot, using the two-argument skip test rather than
     * the row-scoped one.
     */
    @JvmField
    val lambda_9: ComposableLambdaImpl = ComposableLambdaImpl(
        809999573,
        { impl: ComposerImpl, changedT: Int ->
            if ((changedT and 11) != 2 || !impl.skipping) {
                TextKt.Text__4IGK_g(
                    "Добавить контакт",
                    null,
                    0,
                    0,
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    impl,
                    6,
                    0,
                    131070
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Plain "Код" label with default styling, shaped like lambda_1.
     */
    @JvmField
    val lambda_10: ComposableLambdaImpl = ComposableLambdaImpl(
        387794662,
        { impl: ComposerImpl, changedT: Int ->
            if ((changedT and 11) != 2 || !impl.skipping) {
                TextKt.Text__4IGK_g(
                    "Код",
                    null,
                    0,
                    0,
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    impl,
                    6,
                    0,
                    131070
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Row-scoped "вставить" label at getSp(11), one step smaller than the getSp(12) used by the
     * other compact row labels, and with no ZColor set.
     */
    @JvmField
    val lambda_11: ComposableLambdaImpl = ComposableLambdaImpl(
        -2049866906,
        { instance: RowScopeInstance, impl: ComposerImpl, intValue: Int ->
            if ((intValue and 81) != 16 || !impl.skipping) {
                TextKt.Text__4IGK_g(
                    "вставить",
                    null,
                    0,
                    ErrorUtils.getSp(11),
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    impl,
                    3078,
                    0,
                    131062
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Muted "‹ назад" label at getSp(12). lambda_16 and lambda_30 are identical copies held as
     * separate instances, so a style change must be made in all three.
     */
    @JvmField
    val lambda_12: ComposableLambdaImpl = ComposableLambdaImpl(
        -134831538,
        { instance: RowScopeInstance, impl: ComposerImpl, intValue: Int ->
            if ((intValue and 81) != 16 || !impl.skipping) {
                TextKt.Text__4IGK_g(
                    "‹ назад",
                    null,
                    ZColor.Muted,
                    ErrorUtils.getSp(12),
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    impl,
                    3078,
                    0,
                    131058
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Progress row for a plain slot: a 13 dp circular spinner with stroke 2, a 6 dp spacer, and
     * "отправляю…" in ZColor.Text at getSp(11). The Row is written out inline, step by step: group
     * start, node creation or reuse, property updates, children, close.
     */
    @JvmField
    val lambda_13: ComposableLambdaImpl = ComposableLambdaImpl(
        1456272828,
        { impl: ComposerImpl, changedT: Int ->
            val modifier: Modifier.Companion = Modifier
            // Same two-argument skip test as the plain labels. When it skips, none of the Row
            // setup below runs, including node creation.
            if ((changedT and 11) != 2 || !impl.skipping) {
                // Inlined Row: spinner followed by the "sending" label
                val modifierPadding: Modifier = OffsetKt.padding_VpY3zN4(modifier, 10f, 6.0f)
                val centerVertically: Alignment.Vertical = Alignment.Companion.CenterVertically
                // This replaceable group and the one opened right after the measure policy wrap
                // the row's node. Nothing in this lambda ends them before the closing call after
                // the text.
                impl.startReplaceableGroup(693286680)
                // Children are placed from the start edge and centred vertically, which keeps the
                // 13 dp spinner and the text aligned on one line.
                val policyRowMeasurePolicy: MeasurePolicy =
                    RowKt.rowMeasurePolicy(Arrangement.Start, centerVertically, impl)
                impl.startReplaceableGroup(-1323940314)
                // The compound key hash and current composition locals are captured before the
                // node is touched, so they can be written onto it below.
                val compoundKeyHash: Int = impl.compoundKeyHash
                val map: PersistentCompositionLocalMap = impl.currentCompositionLocalScope()
                val constructor: Function0<ComposeUiNode> = ComposeUiNode.Constructor
                val materializer: ComposableLambdaImpl =
                    LayoutKt.modifierMaterializerOf(modifierPadding)
                // If the composer's applier is not an Applier, this branch ends by throwing a
                // NullPointerException, so no node is created or updated against it.
                if (impl.applier !is Applier) {
                    Updater.invalidApplier()
                    throw NullPointerException()
                }
                // On first composition (inserting) a new ComposeUiNode is created from its
                // constructor. Otherwise the node already at this position is reused, keeping its
                // state across recompositions.
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                // The measure policy and the locals are both applied on every pass, so the node
                // always carries the current row policy and composition locals.
                Updater.set_impl(impl, policyRowMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(impl, map, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash: Function2<ComposeUiNode, Int, Unit> = ComposeUiNode.SetCompositeKeyHash
                // The key hash is written only when inserting or when the remembered value differs
                // from compoundKeyHash. A reused node whose hash is unchanged is left alone; one
                // at a position with a new hash is updated.
                if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                    `Timebase$EnumUnboxingLocalUtility`.m(
                        compoundKeyHash,
                        impl,
                        compoundKeyHash,
                        setCompositeKeyHash
                    )
                }
                // The padding modifier's materializer runs through a SkippableUpdater before any
                // child is emitted. The children have to follow this call to end up inside the row
                // node.
                `Timebase$EnumUnboxingLocalUtility`.m(
                    0,
                    materializer,
                    SkippableUpdater(impl),
                    impl,
                    2058660585
                )
                // The spinner is 13 dp across with a stroke of 2. Its size modifier is built from
                // the bare Modifier, not from the padded one.
                ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(
                    SizeKt.size_3ABfNKs(modifier, 13f),
                    0,
                    2f,
                    0,
                    0,
                    impl,
                    390,
                    26
                )
                // A 6 dp gap separates the spinner from the label; the row's own padding adds 10
                // dp at each end.
                OffsetKt.Spacer(impl, SizeKt.width_3ABfNKs(modifier, 6.0f))
                val sp: Long = ErrorUtils.getSp(11)
                TextKt.Text__4IGK_g(
                    "отправляю…",
                    null,
                    ZColor.Text,
                    sp,
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    impl,
                    3078,
                    0,
                    131058
                )
                // Closes the row after all three children. It is the only counterpart in this
                // lambda to the groups and reusable node started above, so it must stay last, and
                // no child may be added after it.
                `Timebase$EnumUnboxingLocalUtility`.m(impl, false, true, false, false)
            } else {
                // A skipped recomposition leaves the previous row, spinner included, as it was.
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Muted attach icon described as "прикрепить", built once into Logger._attachFile and then
     * reused.
     */
    @JvmField
    val lambda_14: ComposableLambdaImpl = ComposableLambdaImpl(
        387384021,
        { impl: ComposerImpl, changedT: Int ->
            if ((changedT and 11) != 2 || !impl.skipping) {
                // Same null-check cache as the person-add icon, but the shared field lives on
                // Logger.
                var imageVector: ImageVector? = Logger._attachFile
                if (imageVector == null) {
                    val builder = ImageVector.Builder("Rounded.AttachFile")
                    val solidColor = SolidColor(Color.Black)
                    // Unlike the other icon builders, this one is created directly with
                    // Headers.Builder(4) and given an explicit moveTo as its first command. The
                    // rest forms one continuous outline that ends in a single close().
                    val builder1 = Headers.Builder(4)
                    builder1.moveTo(16.5f, 6.75f)
                    builder1.verticalLineToRelative(10.58f)
                    builder1.curveToRelative(0.0f, 2.09f, -1.53f, 3.95f, -3.61f, 4.15f)
                    builder1.curveToRelative(-2.39f, 0.23f, -4.39f, -1.64f, -4.39f, -3.98f)
                    builder1.verticalLineTo(5.14f)
                    builder1.curveToRelative(0.0f, -1.31f, 0.94f, -2.5f, 2.24f, -2.63f)
                    builder1.curveToRelative(1.5f, -0.15f, 2.76f, 1.02f, 2.76f, 2.49f)
                    builder1.verticalLineToRelative(10.5f)
                    builder1.curveToRelative(0.0f, 0.55f, -0.45f, 1.0f, -1.0f, 1.0f)
                    builder1.reflectiveCurveToRelative(-1.0f, -0.45f, -1.0f, -1.0f)
                    builder1.verticalLineTo(6.75f)
                    builder1.curveToRelative(0.0f, -0.41f, -0.34f, -0.75f, -0.75f, -0.75f)
                    builder1.reflectiveCurveToRelative(-0.75f, 0.34f, -0.75f, 0.75f)
                    builder1.verticalLineToRelative(8.61f)
                    builder1.curveToRelative(0.0f, 1.31f, 0.94f, 2.5f, 2.24f, 2.63f)
                    builder1.curveToRelative(1.5f, 0.15f, 2.76f, -1.02f, 2.76f, -2.49f)
                    builder1.verticalLineTo(5.17f)
                    builder1.curveToRelative(0.0f, -2.09f, -1.53f, -3.95f, -3.61f, -4.15f)
                    builder1.curveTo(9.01f, 0.79f, 7.0f, 2.66f, 7.0f, 5.0f)
                    builder1.verticalLineToRelative(12.27f)
                    builder1.curveToRelative(0.0f, 2.87f, 2.1f, 5.44f, 4.96f, 5.71f)
                    builder1.curveToRelative(3.29f, 0.3f, 6.04f, -2.26f, 6.04f, -5.48f)
                    builder1.verticalLineTo(6.75f)
                    builder1.curveToRelative(0.0f, -0.41f, -0.34f, -0.75f, -0.75f, -0.75f)
                    builder1.reflectiveCurveToRelative(-0.75f, 0.34f, -0.75f, 0.75f)
                    builder1.close()
                    // The single path is added with black fill, built, and stored in
                    // Logger._attachFile. Icon then draws it with the Muted tint.
                    ImageVector.Builder.`addPath_oIyEayM$default`(builder, builder1.namesAndValues, solidColor)
                    imageVector = builder.build()
                    Logger._attachFile = imageVector
                }
                IconKt.Icon_ww6aTOc(
                    imageVector,
                    "прикрепить",
                    null,
                    ZColor.Muted,
                    impl,
                    48,
                    4
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Muted "Сообщение" text at getSp(13), the largest getSp size among these labels.
     */
    @JvmField
    val lambda_15: ComposableLambdaImpl = ComposableLambdaImpl(
        205960435,
        { impl: ComposerImpl, changedT: Int ->
            if ((changedT and 11) != 2 || !impl.skipping) {
                TextKt.Text__4IGK_g(
                    "Сообщение",
                    null,
                    ZColor.Muted,
                    ErrorUtils.getSp(13),
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    impl,
                    3078,
                    0,
                    131058
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Copy of the muted "‹ назад" label from lambda_12, with the same size, color and flags.
     */
    @JvmField
    val lambda_16: ComposableLambdaImpl = ComposableLambdaImpl(
        -296186849,
        { instance: RowScopeInstance, impl: ComposerImpl, intValue: Int ->
            if ((intValue and 81) != 16 || !impl.skipping) {
                TextKt.Text__4IGK_g(
                    "‹ назад",
                    null,
                    ZColor.Muted,
                    ErrorUtils.getSp(12),
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    impl,
                    3078,
                    0,
                    131058
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Refresh icon from MathKt.getRefresh() in ZColor.Text, described as "обновить", with no size
     * modifier.
     */
    @JvmField
    val lambda_17: ComposableLambdaImpl = ComposableLambdaImpl(
        -783223425,
        { impl: ComposerImpl, changedT: Int ->
            if ((changedT and 11) != 2 || !impl.skipping) {
                IconKt.Icon_ww6aTOc(
                    MathKt.getRefresh(),
                    "обновить",
                    null,
                    ZColor.Text,
                    impl,
                    48,
                    4
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Row-scoped "Снести" label in ZColor.Danger at default size; it is the only Danger-colored
     * text in this set. lambda_20 supplies the matching "Снести чат?" title.
     */
    @JvmField
    val lambda_18: ComposableLambdaImpl = ComposableLambdaImpl(
        373184672,
        { instance: RowScopeInstance, impl: ComposerImpl, intValue: Int ->
            if ((intValue and 81) != 16 || !impl.skipping) {
                TextKt.Text__4IGK_g(
                    "Снести",
                    null,
                    ZColor.Danger,
                    0,
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    impl,
                    6,
                    0,
                    131066
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Another separate "Отмена" label, identical to lambda_8 and lambda_25.
     */
    @JvmField
    val lambda_19: ComposableLambdaImpl = ComposableLambdaImpl(
        1235018274,
        { instance: RowScopeInstance, impl: ComposerImpl, intValue: Int ->
            if ((intValue and 81) != 16 || !impl.skipping) {
            } else {
                impl.skipToGroupEnd()
                return@ComposableLambdaImpl
            }
            TextKt.Text__4IGK_g(
                "Отмена",
                null,
                0,
                0,
                null,
                null,
                null,
                0,
                null,
                null,
                0,
                0,
                false,
                0,
                0,
                null,
                null,
                impl,
                6,
                0,
                131070
            )
        }, false)

    /**
     * Title text "Снести чат?" with default styling, for the same confirmation as the "Снести"
     * label.
     */
    @JvmField
    val lambda_20: ComposableLambdaImpl = ComposableLambdaImpl(
        1564739175,
        { impl: ComposerImpl, changedT: Int ->
            if ((changedT and 11) != 2 || !impl.skipping) {
                TextKt.Text__4IGK_g(
                    "Снести чат?",
                    null,
                    0,
                    0,
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    impl,
                    6,
                    0,
                    131070
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Row-scoped "Создать" label; lambda_24 is an identical separate instance.
     */
    @JvmField
    val lambda_21: ComposableLambdaImpl = ComposableLambdaImpl(
        1504144799,
        { instance: RowScopeInstance, impl: ComposerImpl, intValue: Int ->
            if ((intValue and 81) != 16 || !impl.skipping) {
            } else {
                impl.skipToGroupEnd()
                return@ComposableLambdaImpl
            }
            TextKt.Text__4IGK_g(
                "Создать",
                null,
                0,
                0,
                null,
                null,
                null,
                0,
                null,
                null,
                0,
                0,
                false,
                0,
                0,
                null,
                null,
                impl,
                6,
                0,
                131070
            )
        }, false)

    /**
     * Share icon at 18 dp in Accent with a null description, unlike lambda_6, which labels the
     * same vector "отправить".
     */
    @JvmField
    val lambda_22: ComposableLambdaImpl = ComposableLambdaImpl(
        1308232703,
        { impl: ComposerImpl, changedT: Int ->
            val modifier: Modifier.Companion = Modifier
            if ((changedT and 11) != 2 || !impl.skipping) {
                IconKt.Icon_ww6aTOc(
                    AspectRatio.getShare(),
                    null,
                    SizeKt.size_3ABfNKs(modifier, 18f),
                    ZColor.Accent,
                    impl,
                    432,
                    0
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Danger-colored close icon at 18 dp described as "отозвать". It reuses the
     * AspectRatio.getClose() vector that the record file's white "отмена" icon also draws.
     */
    @JvmField
    val lambda_23: ComposableLambdaImpl = ComposableLambdaImpl(
        -1466201688,
        { impl: ComposerImpl, changedT: Int ->
            val modifier: Modifier.Companion = Modifier
            if ((changedT and 11) != 2 || !impl.skipping) {
                IconKt.Icon_ww6aTOc(
                    AspectRatio.getClose(),
                    "отозвать",
                    SizeKt.size_3ABfNKs(modifier, 18f),
                    ZColor.Danger,
                    impl,
                    432,
                    0
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Second "Создать" label, same text and flags as lambda_21.
     */
    @JvmField
    val lambda_24: ComposableLambdaImpl = ComposableLambdaImpl(
        -1334437965,
        { instance: RowScopeInstance, impl: ComposerImpl, intValue: Int ->
            if ((intValue and 81) != 16 || !impl.skipping) {
            } else {
                impl.skipToGroupEnd()
                return@ComposableLambdaImpl
            }
            TextKt.Text__4IGK_g(
                "Создать",
                null,
                0,
                0,
                null,
                null,
                null,
                0,
                null,
                null,
                0,
                0,
                false,
                0,
                0,
                null,
                null,
                impl,
                6,
                0,
                131070
            )
        }, false)

    /**
     * Third "Отмена" label in this file. Its skip and early-return flow matches lambda_8.
     */
    @JvmField
    val lambda_25: ComposableLambdaImpl = ComposableLambdaImpl(
        266633141,
        { instance: RowScopeInstance, impl: ComposerImpl, intValue: Int ->
            if ((intValue and 81) != 16 || !impl.skipping) {
            } else {
                impl.skipToGroupEnd()
                return@ComposableLambdaImpl
            }
            TextKt.Text__4IGK_g(
                "Отмена",
                null,
                0,
                0,
                null,
                null,
                null,
                0,
                null,
                null,
                0,
                0,
                false,
                0,
                0,
                null,
                null,
                impl,
                6,
                0,
                131070
            )
        }, false)

    /**
     * Title text "Новый код" with default styling.
     */
    @JvmField
    val lambda_26: ComposableLambdaImpl = ComposableLambdaImpl(
        2103046202,
        { impl: ComposerImpl, changedT: Int ->
            if ((changedT and 11) != 2 || !impl.skipping) {
                TextKt.Text__4IGK_g(
                    "Новый код",
                    null,
                    0,
                    0,
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    impl,
                    6,
                    0,
                    131070
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * "Кому (заметка)" label with default styling, shaped like the other plain labels.
     */
    @JvmField
    val lambda_27: ComposableLambdaImpl = ComposableLambdaImpl(
        1265715915,
        { impl: ComposerImpl, changedT: Int ->
            if ((changedT and 11) != 2 || !impl.skipping) {
                TextKt.Text__4IGK_g(
                    "Кому (заметка)",
                    null,
                    0,
                    0,
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    impl,
                    6,
                    0,
                    131070
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Icon from SpanUtil.getSend() at 17 dp in ZColor.Muted, described as "открыть"; it is the
     * only 17 dp icon here.
     */
    @JvmField
    val lambda_28: ComposableLambdaImpl = ComposableLambdaImpl(
        -140634109,
        { impl: ComposerImpl, changedT: Int ->
            val modifier: Modifier.Companion = Modifier
            if ((changedT and 11) != 2 || !impl.skipping) {
                IconKt.Icon_ww6aTOc(
                    SpanUtil.getSend(),
                    "открыть",
                    SizeKt.size_3ABfNKs(modifier, 17f),
                    ZColor.Muted,
                    impl,
                    432,
                    0
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Danger delete icon at 18 dp described as "снести". Its vector is built once and cached in
     * DpKt._delete.
     */
    @JvmField
    val lambda_29: ComposableLambdaImpl = ComposableLambdaImpl(
        -507441350,
        { impl: ComposerImpl, changedT: Int ->
            val modifier: Modifier.Companion = Modifier
            if ((changedT and 11) != 2 || !impl.skipping) {
                // Same cache pattern again. Any other code reading DpKt._delete gets this vector
                // once it has been built.
                var imageVector: ImageVector? = DpKt._delete
                if (imageVector == null) {
                    val builder = ImageVector.Builder("Rounded.Delete")
                    val solidColor = SolidColor(Color.Black)
                    // builder1 holds two closed subpaths separated by a moveTo, and the single
                    // addPath below fills both with black.
                    val builder1 = `ErrorCode$EnumUnboxingLocalUtility`.m(6.0f, 19.0f)
                    builder1.curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                    builder1.horizontalLineToRelative(8.0f)
                    builder1.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                    builder1.verticalLineTo(9.0f)
                    builder1.curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                    builder1.horizontalLineTo(8.0f)
                    builder1.curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
                    builder1.verticalLineToRelative(10.0f)
                    builder1.close()
                    builder1.moveTo(18.0f, 4.0f)
                    builder1.horizontalLineToRelative(-2.5f)
                    builder1.lineToRelative(-0.71f, -0.71f)
                    builder1.curveToRelative(-0.18f, -0.18f, -0.44f, -0.29f, -0.7f, -0.29f)
                    builder1.horizontalLineTo(9.91f)
                    builder1.curveToRelative(-0.26f, 0.0f, -0.52f, 0.11f, -0.7f, 0.29f)
                    builder1.lineTo(8.5f, 4.0f)
                    builder1.horizontalLineTo(6.0f)
                    builder1.curveToRelative(-0.55f, 0.0f, -1.0f, 0.45f, -1.0f, 1.0f)
                    builder1.reflectiveCurveToRelative(0.45f, 1.0f, 1.0f, 1.0f)
                    builder1.horizontalLineToRelative(12.0f)
                    builder1.curveToRelative(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
                    builder1.reflectiveCurveToRelative(-0.45f, -1.0f, -1.0f, -1.0f)
                    builder1.close()
                    ImageVector.Builder.`addPath_oIyEayM$default`(builder, builder1.namesAndValues, solidColor)
                    // Stored after build(), so later compositions reuse the same vector instead of
                    // rerunning the path commands.
                    imageVector = builder.build()
                    DpKt._delete = imageVector
                }
                IconKt.Icon_ww6aTOc(
                    imageVector,
                    "снести",
                    SizeKt.size_3ABfNKs(modifier, 18f),
                    ZColor.Danger,
                    impl,
                    432,
                    0
                )
            } else {
                impl.skipToGroupEnd()
            }
        }, false)

    /**
     * Third copy of the muted "‹ назад" label, matching lambda_12 and lambda_16.
     */
    @JvmField
    val lambda_30: ComposableLambdaImpl = ComposableLambdaImpl(
        1538367608,
        { instance: RowScopeInstance, impl: ComposerImpl, intValue: Int ->
            if ((intValue and 81) != 16 || !impl.skipping) {
                TextKt.Text__4IGK_g(
                    "‹ назад",
                    null,
                    ZColor.Muted,
                    ErrorUtils.getSp(12),
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    null,
                    impl,
                    3078,
                    0,
                    131058
                )
            } else {
                // As in every lambda here, skipping keeps the earlier label and emits nothing new.
                impl.skipToGroupEnd()
            }
        }, false)
}

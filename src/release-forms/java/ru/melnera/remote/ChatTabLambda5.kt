/*
 * Holds thirty fixed pieces of chat-tab UI: text labels, icons, and small box or row layouts, each
 * a composable body that takes no inputs of its own. The companion creates one shared instance per
 * classId, and a call to invoke runs only the branch that matches that id, drawing into the
 * composer it is given. Every branch first checks the changed mask and the composer's skipping
 * flag, and emits nothing new when both allow a skip. Several icons are built from path commands
 * on first use and kept in static fields, so later calls reuse them. The branches that emit a
 * layout node must open and close composer groups in matching pairs.
 */
package ru.melnera.remote

import androidx.biometric.ErrorUtils
import androidx.camera.core.AspectRatio
import androidx.camera.core.Logger
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.DpKt
import androidx.media3.common.FileTypes
import kotlin.jvm.internal.Lambda
import kotlin.math.MathKt
import okhttp3.Headers
import ru.melnera.remote.msg.MsgUiKt

// Several composable lambda bodies share this class; classId selects which one runs.
class `ComposableSingletons$ChatTabKt$lambda_5$1`(arity: Int, @JvmField val classId: Int) :
    Lambda<Any?>(arity), Function2<Any?, Any?, Any?> {

    /**
     * One instance is made for each classId from 0 to 29, always with arity 2, matching the
     * (composer, changed) pair that invoke expects. The instances hold no state apart from
     * classId, so one object per branch can be handed to every caller. Adding a new branch means
     * adding a new instance here and a matching case in invoke; otherwise the new id falls into
     * the else branch.
     */
    companion object {
        /**
         * The instance with classId 0 renders the plain text label that case 0 emits. The
         * INSTANCE$n fields that follow map directly to case n.
         */
        @JvmField val INSTANCE = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 0)
        @JvmField val `INSTANCE$1` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 1)
        @JvmField val `INSTANCE$2` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 2)
        @JvmField val `INSTANCE$3` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 3)
        @JvmField val `INSTANCE$4` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 4)
        @JvmField val `INSTANCE$5` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 5)
        @JvmField val `INSTANCE$6` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 6)
        @JvmField val `INSTANCE$7` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 7)
        @JvmField val `INSTANCE$8` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 8)
        @JvmField val `INSTANCE$9` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 9)
        @JvmField val `INSTANCE$10` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 10)
        @JvmField val `INSTANCE$11` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 11)
        @JvmField val `INSTANCE$12` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 12)
        @JvmField val `INSTANCE$13` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 13)
        @JvmField val `INSTANCE$14` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 14)
        @JvmField val `INSTANCE$15` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 15)
        @JvmField val `INSTANCE$16` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 16)
        @JvmField val `INSTANCE$17` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 17)
        @JvmField val `INSTANCE$18` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 18)
        @JvmField val `INSTANCE$19` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 19)
        @JvmField val `INSTANCE$20` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 20)
        @JvmField val `INSTANCE$21` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 21)
        @JvmField val `INSTANCE$22` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 22)
        @JvmField val `INSTANCE$23` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 23)
        @JvmField val `INSTANCE$24` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 24)
        @JvmField val `INSTANCE$25` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 25)
        @JvmField val `INSTANCE$26` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 26)
        @JvmField val `INSTANCE$27` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 27)
        @JvmField val `INSTANCE$28` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 28)
        /**
         * classId 29 has no case of its own, so this instance is served by the else branch at the
         * end of invoke.
         */
        @JvmField val `INSTANCE$29` = `ComposableSingletons$ChatTabKt$lambda_5$1`(2, 29)
    }

    /**
     * p0 must be the ComposerImpl that is composing, and p1 must be a Number that carries the
     * changed flags. The result is always Unit, so callers use this only for its side effect of
     * emitting UI. If either argument has a different type, the cast at the top of the branch
     * throws a ClassCastException before anything is emitted.
     */
    override fun invoke(p0: Any?, p1: Any?): Any? {
        // Each case reads only the composer and the changed mask. Cases 5, 8 and 11 render
        // identical back icons, and cases 9, 10 and 13 render identical refresh icons, so changing
        // one of them does not change its twins.
        when (classId) {
            // classId 0 renders a single text label with every styling argument left at its
            // default.
            0 -> {
                val composer = p0 as ComposerImpl
                // The changed integer is masked with 11 and compared with 2. A match means the
                // caller reported nothing new. Only when that holds and the composer is also in
                // skipping mode is the body skipped. Either condition failing on its own still
                // re-runs the body.
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    // skipToGroupEnd keeps the UI emitted by the previous composition for this
                    // group, so nothing is redrawn here.
                    composer.skipToGroupEnd()
                } else {
                    // Only the text is set. The nulls and zeros that follow are placeholders, and
                    // the final mask marks them as defaults, so the label takes its colour and
                    // style from the surrounding theme.
                    TextKt.Text__4IGK_g(
                        "Сессии",
                        null,
                        0L,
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
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        131070,
                    )
                }
                // Every branch returns Unit directly instead of falling through, so exactly one
                // case runs for each call.
                return Unit
            }

            // classId 1 renders a default-styled label, built the same way as case 0 with
            // different wording.
            1 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The argument layout and masks are identical to case 0, so the only visible
                    // difference is the string itself.
                    TextKt.Text__4IGK_g(
                        "Новая сессия",
                        null,
                        0L,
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
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        131070,
                    )
                }
                return Unit
            }

            // classId 2 renders the rename label with default styling.
            2 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    TextKt.Text__4IGK_g(
                        "Переименовать",
                        null,
                        0L,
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
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        131070,
                    )
                }
                return Unit
            }

            // classId 3 renders the fork label. The string mixes Cyrillic text with a Latin word
            // in parentheses.
            3 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    TextKt.Text__4IGK_g(
                        "Разветвить (fork)",
                        null,
                        0L,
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
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        131070,
                    )
                }
                return Unit
            }

            // classId 4 renders the share-link label with default styling.
            4 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    TextKt.Text__4IGK_g(
                        "Поделиться ссылкой",
                        null,
                        0L,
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
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        131070,
                    )
                }
                return Unit
            }

            // classId 5 renders a back-arrow icon from AspectRatio.getArrowBack, tinted
            // ZColor.TextSoft. The content description is given so screen readers announce it.
            5 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The third argument is null, so the icon uses the default modifier, and the
                    // trailing 4 marks that parameter as defaulted.
                    IconKt.Icon_ww6aTOc(
                        AspectRatio.getArrowBack(),
                        "Назад",
                        null,
                        ZColor.TextSoft,
                        composer,
                        48,
                        4,
                    )
                }
                return Unit
            }

            // classId 6 wraps an error-log icon in a Box aligned to the top start, which means
            // this branch emits a layout node and not just a leaf.
            6 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // This replaceable group opens the Box scope. It must be closed by the last of
                    // the four end calls below, or the group structure of the composition becomes
                    // unbalanced.
                    composer.startReplaceableGroup(733328855)
                    // The measure policy is remembered, so a later recomposition with the same
                    // alignment and the same propagateMinConstraints flag gets back the same
                    // policy object, and the node setter below sees no change.
                    val materializerOf = BoxKt.rememberBoxMeasurePolicy(
                        /* alignment = */ Alignment.Companion.TopStart,
                        /* propagateMinConstraints = */ false,
                        /* composer = */ composer,
                    )
                    // This second group surrounds the layout node itself. It is matched by the
                    // third end call.
                    composer.startReplaceableGroup(-1323940314)
                    // compoundKeyHash identifies this position in the composition. It is written
                    // to the node further down and is used to restore saved state for the node.
                    val currentCompositeKeyHash = composer.compoundKeyHash
                    // The composition locals in effect here are captured so the node can resolve
                    // theme and density values.
                    val localMap = composer.currentCompositionLocalScope()
                    val factory = ComposeUiNode.Companion.Constructor
                    // This call returns a function that materializes Modifier.Companion onto the
                    // node. It is called only after the node exists, further down.
                    val compositeKeyHashUpdate = LayoutKt.modifierMaterializerOf(Modifier.Companion)
                    // A composer whose applier is not an Applier cannot build UI nodes. In that
                    // case invalidApplier is called and none of the node steps run.
                    if (composer.applier !is Applier<*>) {
                        Updater.invalidApplier()
                    } else {
                        // startReusableNode starts the node group. On first composition, inserting
                        // is true and a fresh node is created through the factory. On later
                        // passes, useNode reuses the existing node, which keeps its state and
                        // avoids rebuilding it.
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(factory)
                        } else {
                            composer.useNode()
                        }
                        // set_impl writes the measure policy and the composition locals to the
                        // node only when they differ from what was written before, so a
                        // recomposition with equal values costs no node update.
                        Updater.set_impl(composer, materializerOf, ComposeUiNode.Companion.SetMeasurePolicy)
                        Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        val compositeKeyHashSet = ComposeUiNode.Companion.SetCompositeKeyHash
                        // The key hash is written when the node is new, or when the remembered
                        // hash no longer matches. For example, a node that is moved to a different
                        // call site gets a new hash, so it is written again.
                        if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash) {
                            // Remembering the hash first means the next pass can compare against
                            // it and skip the write when nothing changed.
                            composer.updateRememberedValue(currentCompositeKeyHash)
                            composer.apply(currentCompositeKeyHash, compositeKeyHashSet)
                        }
                        // The modifier is applied through a SkippableUpdater after the node's core
                        // properties are set, so it sees a fully configured node.
                        compositeKeyHashUpdate.invoke(SkippableUpdater(composer), composer, 0)
                        // This group holds the Box content. It is the first group closed by the
                        // end calls below.
                        composer.startReplaceableGroup(2058660585)
                        // The bug-report icon is tinted ZColor.Warning and announced as the error
                        // log.
                        IconKt.Icon_ww6aTOc(
                            ErrorUtils.getBugReport(),
                            "Журнал ошибок",
                            null,
                            ZColor.Warning,
                            composer,
                            48,
                            4,
                        )
                        // The four end calls close, in reverse order, the content group, the node
                        // (the true flag marks it as a node), and the two replaceable groups
                        // opened above. Reordering or removing any of them breaks the group
                        // pairing that the composer checks.
                        composer.end(false)
                        composer.end(true)
                        composer.end(false)
                        composer.end(false)
                    }
                }
                return Unit
            }

            // classId 7 renders the settings icon in ZColor.Muted, with a content description for
            // screen readers.
            7 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    IconKt.Icon_ww6aTOc(
                        DpKt.getSettings(),
                        "Настройки",
                        null,
                        ZColor.Muted,
                        composer,
                        48,
                        4,
                    )
                }
                return Unit
            }

            // classId 8 produces the same back icon as case 5: the same vector, description and
            // tint.
            8 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    IconKt.Icon_ww6aTOc(
                        AspectRatio.getArrowBack(),
                        "Назад",
                        null,
                        ZColor.TextSoft,
                        composer,
                        48,
                        4,
                    )
                }
                return Unit
            }

            // classId 9 renders the refresh icon in ZColor.Muted. Cases 10 and 13 emit exactly the
            // same icon.
            9 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    IconKt.Icon_ww6aTOc(
                        MathKt.getRefresh(),
                        "Обновить",
                        null,
                        ZColor.Muted,
                        composer,
                        48,
                        4,
                    )
                }
                return Unit
            }

            // classId 10 duplicates case 9, so changing its look means editing each copy
            // separately.
            10 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    IconKt.Icon_ww6aTOc(
                        MathKt.getRefresh(),
                        "Обновить",
                        null,
                        ZColor.Muted,
                        composer,
                        48,
                        4,
                    )
                }
                return Unit
            }

            // classId 11 is another copy of the back icon from case 5.
            11 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    IconKt.Icon_ww6aTOc(
                        AspectRatio.getArrowBack(),
                        "Назад",
                        null,
                        ZColor.TextSoft,
                        composer,
                        48,
                        4,
                    )
                }
                return Unit
            }

            // classId 12 renders the storage icon, labelled as disks, in ZColor.Muted.
            12 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    IconKt.Icon_ww6aTOc(
                        MathKt.getStorage(),
                        "Диски",
                        null,
                        ZColor.Muted,
                        composer,
                        48,
                        4,
                    )
                }
                return Unit
            }

            // classId 13 is another copy of the refresh icon from case 9.
            13 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    IconKt.Icon_ww6aTOc(
                        MathKt.getRefresh(),
                        "Обновить",
                        null,
                        ZColor.Muted,
                        composer,
                        48,
                        4,
                    )
                }
                return Unit
            }

            // classId 14 renders a camera icon in the accent colour. Its vector is built lazily
            // and cached in a static field.
            14 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // If MathKt._cameraAlt is already set, the stored vector is reused and the
                    // builder block never runs. Only the first composition that finds the field
                    // null builds it.
                    val vector = MathKt._cameraAlt
                        ?: ImageVector.Builder("Rounded.CameraAlt").apply {
                            // The list is created with room for 32 path nodes and receives the
                            // path commands added on the next lines.
                            val lens = ArrayList<PathNode>(32)
                            lens.add(PathNode.MoveTo(12.0f, 12.0f))
                            lens.add(PathNode.RelativeMoveTo())
                            lens.add(PathNode.RelativeArcTo(6.0f))
                            lens.add(PathNode.RelativeArcTo(-6.0f))
                            // Each path is added with a solid black fill. The Icon call below
                            // tints the whole vector, so the fill colour here does not reach the
                            // screen.
                            ImageVector.Builder.`addPath_oIyEayM$default`(this, lens, SolidColor(Color.Black))
                            // The second path receives its drawing commands through this builder.
                            // It is a closed outline followed by a closed inner circle made from
                            // one curve and three reflected curves.
                            val body = Headers.Builder(4).apply {
                                moveTo(20.0f, 4.0f)
                                horizontalLineToRelative(-3.17f)
                                lineToRelative(-1.24f, -1.35f)
                                curveToRelative(-0.37f, -0.41f, -0.91f, -0.65f, -1.47f, -0.65f)
                                lineTo(9.88f, 2.0f)
                                curveToRelative(-0.56f, 0.0f, -1.1f, 0.24f, -1.48f, 0.65f)
                                lineTo(7.17f, 4.0f)
                                lineTo(4.0f, 4.0f)
                                curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
                                verticalLineToRelative(12.0f)
                                curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                                horizontalLineToRelative(16.0f)
                                curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                                lineTo(22.0f, 6.0f)
                                curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                                close()
                                moveTo(12.0f, 17.0f)
                                curveToRelative(-2.76f, 0.0f, -5.0f, -2.24f, -5.0f, -5.0f)
                                reflectiveCurveToRelative(2.24f, -5.0f, 5.0f, -5.0f)
                                reflectiveCurveToRelative(5.0f, 2.24f, 5.0f, 5.0f)
                                reflectiveCurveToRelative(-2.24f, 5.0f, -5.0f, 5.0f)
                                close()
                            }
                            // The commands collected in namesAndValues are added as the second
                            // path of the vector, on top of the first.
                            ImageVector.Builder.`addPath_oIyEayM$default`(this, body.namesAndValues, SolidColor(Color.Black))
                        }.build().also {
                            // The finished vector is stored so that the next composition takes the
                            // cached branch at the top of this case.
                            MathKt._cameraAlt = it
                        }
                    // The icon is announced as taking a photo and is tinted ZColor.Accent, using
                    // the default modifier.
                    IconKt.Icon_ww6aTOc(
                        vector,
                        "Снять фото",
                        null,
                        ZColor.Accent,
                        composer,
                        48,
                        4,
                    )
                }
                return Unit
            }

            // classId 15 renders an upload icon, building and caching its vector the same way as
            // case 14.
            15 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // ErrorUtils._cloudUpload holds the cached vector. It is null only until the
                    // first build finishes.
                    val vector = ErrorUtils._cloudUpload
                        ?: ImageVector.Builder("Rounded.CloudUpload").apply {
                            // Two closed subpaths are recorded: the outer shape, then an inner
                            // arrow. Both go into the single path added below.
                            val path = Headers.Builder(4).apply {
                                moveTo(19.35f, 10.04f)
                                curveTo(18.67f, 6.59f, 15.64f, 4.0f, 12.0f, 4.0f)
                                curveTo(9.11f, 4.0f, 6.6f, 5.64f, 5.35f, 8.04f)
                                curveTo(2.34f, 8.36f, 0.0f, 10.91f, 0.0f, 14.0f)
                                curveToRelative(0.0f, 3.31f, 2.69f, 6.0f, 6.0f, 6.0f)
                                horizontalLineToRelative(13.0f)
                                curveToRelative(2.76f, 0.0f, 5.0f, -2.24f, 5.0f, -5.0f)
                                curveToRelative(0.0f, -2.64f, -2.05f, -4.78f, -4.65f, -4.96f)
                                close()
                                moveTo(14.0f, 13.0f)
                                verticalLineToRelative(4.0f)
                                horizontalLineToRelative(-4.0f)
                                verticalLineToRelative(-4.0f)
                                horizontalLineTo(7.0f)
                                lineToRelative(4.65f, -4.65f)
                                curveToRelative(0.2f, -0.2f, 0.51f, -0.2f, 0.71f, 0.0f)
                                lineTo(17.0f, 13.0f)
                                horizontalLineToRelative(-3.0f)
                                close()
                            }
                            // Only one path is added here, filled black and then tinted by the
                            // Icon call.
                            ImageVector.Builder.`addPath_oIyEayM$default`(this, path.namesAndValues, SolidColor(Color.Black))
                        }.build().also {
                            // Storing the built vector means later compositions skip the builder
                            // entirely.
                            ErrorUtils._cloudUpload = it
                        }
                    // The upload icon takes ZColor.Accent, the same tint as the camera icon in
                    // case 14.
                    IconKt.Icon_ww6aTOc(
                        vector,
                        "Загрузить",
                        null,
                        ZColor.Accent,
                        composer,
                        48,
                        4,
                    )
                }
                return Unit
            }

            // classId 16 renders a file icon, cached in Logger._insertDriveFile on first use.
            16 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val vector = Logger._insertDriveFile
                        ?: ImageVector.Builder("Rounded.InsertDriveFile").apply {
                            // The outline and the folded-corner shape are two closed subpaths
                            // inside one path.
                            val path = Headers.Builder(4).apply {
                                moveTo(6.0f, 2.0f)
                                curveToRelative(-1.1f, 0.0f, -1.99f, 0.9f, -1.99f, 2.0f)
                                lineTo(4.0f, 20.0f)
                                curveToRelative(0.0f, 1.1f, 0.89f, 2.0f, 1.99f, 2.0f)
                                lineTo(18.0f, 22.0f)
                                curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                                lineTo(20.0f, 8.83f)
                                curveToRelative(0.0f, -0.53f, -0.21f, -1.04f, -0.59f, -1.41f)
                                lineToRelative(-4.83f, -4.83f)
                                curveToRelative(-0.37f, -0.38f, -0.88f, -0.59f, -1.41f, -0.59f)
                                lineTo(6.0f, 2.0f)
                                close()
                                moveTo(13.0f, 8.0f)
                                lineTo(13.0f, 3.5f)
                                lineTo(18.5f, 9.0f)
                                lineTo(14.0f, 9.0f)
                                curveToRelative(-0.55f, 0.0f, -1.0f, -0.45f, -1.0f, -1.0f)
                                close()
                            }
                            ImageVector.Builder.`addPath_oIyEayM$default`(this, path.namesAndValues, SolidColor(Color.Black))
                        }.build().also {
                            // After this store, the null check at the top of the case always finds
                            // a vector.
                            Logger._insertDriveFile = it
                        }
                    // Unlike the other icons, this one passes an explicit size modifier of 18 with
                    // the ZColor.Faint tint, so the trailing mask is 0 instead of 4.
                    IconKt.Icon_ww6aTOc(
                        vector,
                        "Скачать",
                        SizeKt.size_3ABfNKs(Modifier.Companion, 18.0f),
                        ZColor.Faint,
                        composer,
                        432,
                        0,
                    )
                }
                return Unit
            }

            // classId 17 composes MessengerScreen directly, passing 0 as its first argument
            // together with the composer.
            17 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    MsgUiKt.MessengerScreen(0, composer)
                }
                return Unit
            }

            // classId 18 renders a custom-answer hint in ZColor.Faint, using the bodySmall style
            // of the current theme.
            18 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Typography is read from LocalTypography at this call, so a change of theme
                    // above this point changes the style of the hint.
                    TextKt.Text__4IGK_g(
                        "Свой ответ",
                        null,
                        ZColor.Faint,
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
                        0,
                        0,
                        null,
                        (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall,
                        composer,
                        6,
                        0,
                        65530,
                    )
                }
                return Unit
            }

            // classId 19 builds a row holding a check icon, a spacer and a reply label. It follows
            // the same node protocol as case 6, but with a row policy and a padded modifier.
            19 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The padding gets the two values 18 and 9. The result is handed to the
                    // modifier materializer below, not applied directly.
                    val modifier3 = OffsetKt.padding_VpY3zN4(
                        Modifier.Companion,
                        18.0f,
                        9.0f,
                    )
                    composer.startReplaceableGroup(693286680)
                    // The row lays its children out from the start and centres them vertically, so
                    // the 15-sized icon and the text line up on the same midline.
                    val materializerOf = RowKt.rowMeasurePolicy(
                        /* horizontalArrangement = */ Arrangement.Start,
                        /* verticalAlignment = */ Alignment.Companion.CenterVertically,
                        /* composer = */ composer,
                    )
                    // As in case 6, this group surrounds the row node and is closed by the third
                    // end call.
                    composer.startReplaceableGroup(-1323940314)
                    val currentCompositeKeyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalScope()
                    val factory = ComposeUiNode.Companion.Constructor
                    // modifierMaterializerOf receives the padded modifier, so the padding sits on
                    // the row node and not on its children.
                    val compositeKeyHashUpdate = LayoutKt.modifierMaterializerOf(modifier3)
                    // With an invalid applier, no node, icon or text is emitted for this row.
                    if (composer.applier !is Applier<*>) {
                        Updater.invalidApplier()
                    } else {
                        // The row node is created on first composition and reused afterwards.
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(factory)
                        } else {
                            composer.useNode()
                        }
                        // The measure policy and locals are written through set_impl, which writes
                        // only when the value differs.
                        Updater.set_impl(composer, materializerOf, ComposeUiNode.Companion.SetMeasurePolicy)
                        Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        val compositeKeyHashSet = ComposeUiNode.Companion.SetCompositeKeyHash
                        // The key hash is written again only when inserting or when the remembered
                        // value differs.
                        if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash) {
                            composer.updateRememberedValue(currentCompositeKeyHash)
                            composer.apply(currentCompositeKeyHash, compositeKeyHashSet)
                        }
                        // The padding modifier is materialized onto the row after its policy and
                        // locals are set.
                        compositeKeyHashUpdate.invoke(SkippableUpdater(composer), composer, 0)
                        // This group wraps the three row children and is the first one closed
                        // below.
                        composer.startReplaceableGroup(2058660585)
                        // The check icon has a null content description, so screen readers skip it
                        // and read only the label next to it. It is sized 15 and uses a fixed
                        // colour literal.
                        IconKt.Icon_ww6aTOc(
                            Logger.getCheck(),
                            null,
                            SizeKt.size_3ABfNKs(Modifier.Companion, 15.0f),
                            ColorKt.Color(4278460702L),
                            composer,
                            3504,
                            0,
                        )
                        // A 6-wide spacer separates the icon from the label.
                        OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(Modifier.Companion, 6.0f))
                        // The label uses the same colour literal as the check icon so the two
                        // match, with the labelLarge style taken from the current theme.
                        TextKt.Text__4IGK_g(
                            "Ответить",
                            null,
                            ColorKt.Color(4278460702L),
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
                            0,
                            0,
                            null,
                            (composer.consume(TypographyKt.LocalTypography) as Typography).labelLarge,
                            composer,
                            390,
                            0,
                            65530,
                        )
                        // These close the content group, the row node and the two outer groups,
                        // mirroring the order in which they were opened.
                        composer.end(false)
                        composer.end(true)
                        composer.end(false)
                        composer.end(false)
                    }
                }
                return Unit
            }

            // classId 20 centres a keyboard icon inside a Box and builds that icon's vector lazily
            // inside the Box content.
            20 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The group pairing and node steps here match case 6. Only the alignment and
                    // the icon differ.
                    composer.startReplaceableGroup(733328855)
                    // Center alignment places the single child in the middle of the Box.
                    val materializerOf = BoxKt.rememberBoxMeasurePolicy(
                        /* alignment = */ Alignment.Companion.Center,
                        /* propagateMinConstraints = */ false,
                        /* composer = */ composer,
                    )
                    composer.startReplaceableGroup(-1323940314)
                    val currentCompositeKeyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalScope()
                    val factory = ComposeUiNode.Companion.Constructor
                    val compositeKeyHashUpdate = LayoutKt.modifierMaterializerOf(Modifier.Companion)
                    // When the applier check fails, the keyboard vector is neither built nor
                    // cached.
                    if (composer.applier !is Applier<*>) {
                        Updater.invalidApplier()
                    } else {
                        // The Box node is created when inserting and reused otherwise.
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(factory)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, materializerOf, ComposeUiNode.Companion.SetMeasurePolicy)
                        Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        val compositeKeyHashSet = ComposeUiNode.Companion.SetCompositeKeyHash
                        // The key hash is written only on insertion or when it no longer matches
                        // the remembered value.
                        if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash) {
                            composer.updateRememberedValue(currentCompositeKeyHash)
                            composer.apply(currentCompositeKeyHash, compositeKeyHashSet)
                        }
                        // Modifier.Companion is materialized, so the Box carries no padding or
                        // size of its own.
                        compositeKeyHashUpdate.invoke(SkippableUpdater(composer), composer, 0)
                        composer.startReplaceableGroup(2058660585)
                        // DpKt._keyboard caches the vector. The builder below runs only while that
                        // field is null.
                        val vector = DpKt._keyboard
                            ?: ImageVector.Builder("Filled.Keyboard").apply {
                                // The path is a closed outer outline followed by many small closed
                                // squares for the keys and a wider bar near the bottom, all
                                // recorded in one builder.
                                val path = Headers.Builder(4).apply {
                                    moveTo(20.0f, 5.0f)
                                    lineTo(4.0f, 5.0f)
                                    curveToRelative(-1.1f, 0.0f, -1.99f, 0.9f, -1.99f, 2.0f)
                                    lineTo(2.0f, 17.0f)
                                    curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                                    horizontalLineToRelative(16.0f)
                                    curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                                    lineTo(22.0f, 7.0f)
                                    curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                                    close()
                                    moveTo(11.0f, 8.0f)
                                    horizontalLineToRelative(2.0f)
                                    verticalLineToRelative(2.0f)
                                    horizontalLineToRelative(-2.0f)
                                    lineTo(11.0f, 8.0f)
                                    close()
                                    moveTo(11.0f, 11.0f)
                                    horizontalLineToRelative(2.0f)
                                    verticalLineToRelative(2.0f)
                                    horizontalLineToRelative(-2.0f)
                                    verticalLineToRelative(-2.0f)
                                    close()
                                    moveTo(8.0f, 8.0f)
                                    horizontalLineToRelative(2.0f)
                                    verticalLineToRelative(2.0f)
                                    lineTo(8.0f, 10.0f)
                                    lineTo(8.0f, 8.0f)
                                    close()
                                    moveTo(8.0f, 11.0f)
                                    horizontalLineToRelative(2.0f)
                                    verticalLineToRelative(2.0f)
                                    lineTo(8.0f, 13.0f)
                                    verticalLineToRelative(-2.0f)
                                    close()
                                    moveTo(7.0f, 13.0f)
                                    lineTo(5.0f, 13.0f)
                                    verticalLineToRelative(-2.0f)
                                    horizontalLineToRelative(2.0f)
                                    verticalLineToRelative(2.0f)
                                    close()
                                    moveTo(7.0f, 10.0f)
                                    lineTo(5.0f, 10.0f)
                                    lineTo(5.0f, 8.0f)
                                    horizontalLineToRelative(2.0f)
                                    verticalLineToRelative(2.0f)
                                    close()
                                    moveTo(16.0f, 17.0f)
                                    lineTo(8.0f, 17.0f)
                                    verticalLineToRelative(-2.0f)
                                    horizontalLineToRelative(8.0f)
                                    verticalLineToRelative(2.0f)
                                    close()
                                    moveTo(16.0f, 13.0f)
                                    horizontalLineToRelative(-2.0f)
                                    verticalLineToRelative(-2.0f)
                                    horizontalLineToRelative(2.0f)
                                    verticalLineToRelative(2.0f)
                                    close()
                                    moveTo(16.0f, 10.0f)
                                    horizontalLineToRelative(-2.0f)
                                    lineTo(14.0f, 8.0f)
                                    horizontalLineToRelative(2.0f)
                                    verticalLineToRelative(2.0f)
                                    close()
                                    moveTo(19.0f, 13.0f)
                                    horizontalLineToRelative(-2.0f)
                                    verticalLineToRelative(-2.0f)
                                    horizontalLineToRelative(2.0f)
                                    verticalLineToRelative(2.0f)
                                    close()
                                    moveTo(19.0f, 10.0f)
                                    horizontalLineToRelative(-2.0f)
                                    lineTo(17.0f, 8.0f)
                                    horizontalLineToRelative(2.0f)
                                    verticalLineToRelative(2.0f)
                                    close()
                                }
                                // The whole keyboard is added as one path and filled black before
                                // tinting.
                                ImageVector.Builder.`addPath_oIyEayM$default`(this, path.namesAndValues, SolidColor(Color.Black))
                            }.build().also {
                                // After the first build, this field makes later compositions reuse
                                // the vector.
                                DpKt._keyboard = it
                            }
                        // The icon is sized 24 and uses the same colour literal as case 19, so it
                        // matches the reply row.
                        IconKt.Icon_ww6aTOc(
                            vector,
                            "Клавиатура",
                            SizeKt.size_3ABfNKs(Modifier.Companion, 24.0f),
                            ColorKt.Color(4278460702L),
                            composer,
                            3504,
                            0,
                        )
                        // These four ends close the content, the node and the two groups, in
                        // reverse order of opening.
                        composer.end(false)
                        composer.end(true)
                        composer.end(false)
                        composer.end(false)
                    }
                }
                return Unit
            }

            // classId 21 renders a keyboard title in ZColor.Text with the titleMedium style.
            21 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    TextKt.Text__4IGK_g(
                        "Клавиатура",
                        null,
                        ZColor.Text,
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
                        0,
                        0,
                        null,
                        (composer.consume(TypographyKt.LocalTypography) as Typography).titleMedium,
                        composer,
                        6,
                        0,
                        65530,
                    )
                }
                return Unit
            }

            // classId 22 renders the text-input label with default styling, like case 0.
            22 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    TextKt.Text__4IGK_g(
                        "Текст для ввода",
                        null,
                        0L,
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
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        131070,
                    )
                }
                return Unit
            }

            // classId 23 renders a reboot question in ZColor.Text. No style is passed, so it uses
            // the theme's default text style, and the trailing mask differs from case 0 only
            // because the colour is set.
            23 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    TextKt.Text__4IGK_g(
                        "Перезагрузить?",
                        null,
                        ZColor.Text,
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
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        131066,
                    )
                }
                return Unit
            }

            // classId 24 renders the reboot warning in ZColor.TextSoft with bodySmall. The warning
            // says the set-top box will restart and the stream will drop for a minute.
            24 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    TextKt.Text__4IGK_g(
                        "Приставка выключится и включится снова. Трансляция прервётся на минуту.",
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
                        0,
                        0,
                        null,
                        (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall,
                        composer,
                        6,
                        0,
                        65530,
                    )
                }
                return Unit
            }

            // classId 25 renders a close icon in ZColor.Text. Its description is lower-case,
            // unlike the back icons.
            25 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    IconKt.Icon_ww6aTOc(
                        AspectRatio.getClose(),
                        "закрыть",
                        null,
                        ZColor.Text,
                        composer,
                        48,
                        4,
                    )
                }
                return Unit
            }

            // classId 26 renders a refresh icon like case 9, but with a lower-case description, so
            // screen readers announce it slightly differently.
            26 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    IconKt.Icon_ww6aTOc(
                        MathKt.getRefresh(),
                        "обновить",
                        null,
                        ZColor.Muted,
                        composer,
                        48,
                        4,
                    )
                }
                return Unit
            }

            // classId 27 renders an open-in-new icon, described as opening in the browser, in
            // ZColor.Muted.
            27 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    IconKt.Icon_ww6aTOc(
                        FileTypes.getOpenInNew(),
                        "в браузере",
                        null,
                        ZColor.Muted,
                        composer,
                        48,
                        4,
                    )
                }
                return Unit
            }

            // classId 28 renders the refresh icon in ZColor.Accent, described as trying again.
            28 -> {
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    IconKt.Icon_ww6aTOc(
                        MathKt.getRefresh(),
                        "ещё раз",
                        null,
                        ZColor.Accent,
                        composer,
                        48,
                        4,
                    )
                }
                return Unit
            }

            else -> {
                // Any classId not matched above lands here, which in practice means instance 29.
                // It draws the same open-in-new icon as case 27, but in ZColor.Accent.
                val composer = p0 as ComposerImpl
                if ((p1 as Number).toInt() and 11 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    IconKt.Icon_ww6aTOc(
                        FileTypes.getOpenInNew(),
                        "в браузере",
                        null,
                        ZColor.Accent,
                        composer,
                        48,
                        4,
                    )
                }
                return Unit
            }
        }
    }
}

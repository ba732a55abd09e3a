/*
 * Holds three prebuilt composable lambdas that share one skip rule: each checks its changed flags
 * against the composer's skipping state, then either jumps to the end of its group or emits a
 * single element. The first draws a white close icon described as "отмена". The other two are
 * row-scoped bodies showing "стоп" and "старт" at the size ErrorUtils.getSp(12) returns. As
 * @JvmField vals on an object, each is created once and reused wherever it is passed as content.
 */
package ru.melnera.remote.msg

import androidx.biometric.ErrorUtils
import androidx.camera.core.AspectRatio
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.graphics.Color

object `ComposableSingletons$MsgRecordKt` {

    @JvmField
    val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(
        -1318009454,
        { impl: ComposerImpl, i: Int ->
            if ((i and 11) != 2 || !impl.skipping) {
            } else {
                impl.skipToGroupEnd()
                return@ComposableLambdaImpl
            }
            IconKt.Icon_ww6aTOc(
                AspectRatio.getClose(),
                "отмена",
                null,
                Color.White,
                impl,
                48 or 3072,
                4
            )
        }, false)

    @JvmField
    val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(
        -1299052946,
        { instance: RowScopeInstance, impl: ComposerImpl, intValue: Int ->
            if ((intValue and 81) != 16 || !impl.skipping) {
            } else {
                impl.skipToGroupEnd()
                return@ComposableLambdaImpl
            }
            TextKt.Text__4IGK_g(
                "стоп",
                null,
                0,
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
                131062
            )
        }, false)

    /**
     * Same as lambda_2 except for the "старт" text; it keeps its own instance, so editing one
     * label leaves the other alone.
     */
    @JvmField
    val lambda_3: ComposableLambdaImpl = ComposableLambdaImpl(
        -2140121499,
        { instance: RowScopeInstance, impl: ComposerImpl, intValue: Int ->
            if ((intValue and 81) != 16 || !impl.skipping) {
            } else {
                impl.skipToGroupEnd()
                return@ComposableLambdaImpl
            }
            val sp: Long = ErrorUtils.getSp(12)
            TextKt.Text__4IGK_g(
                "старт",
                null,
                0,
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
                131062
            )
        }, false)
}

/*
 * Holds seven shared composable lambdas as JvmField fields, so Java callers read them as plain
 * static fields without a getter. Each one wraps an INSTANCE body from `Pickers$scanQr$1` or
 * `ComposableSingletons$ChatTabKt$lambda_5$1`. They are created once, on first access to the
 * object, and reused after that.
 */
package ru.melnera.remote

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$ScreenTabKt` {
  @JvmField
  val lambda_1: ComposableLambda = composableLambdaInstance(
      -1710276578, false, `ComposableSingletons$ChatTabKt$lambda_5$1`.`INSTANCE$20`)

  /**
   * lambda_2 through lambda_5 all draw on `Pickers$scanQr$1`, each with a different INSTANCE and a
   * different key.
   */
  @JvmField
  val lambda_2: ComposableLambda = composableLambdaInstance(
      -356343668, false, `Pickers$scanQr$1`.`INSTANCE$18`)

  @JvmField
  val lambda_3: ComposableLambda = composableLambdaInstance(
      776039605, false, `Pickers$scanQr$1`.`INSTANCE$19`)

  @JvmField
  val lambda_4: ComposableLambda = composableLambdaInstance(
      485608257, false, `Pickers$scanQr$1`.`INSTANCE$20`)

  @JvmField
  val lambda_5: ComposableLambda = composableLambdaInstance(
      -1381100417, false, `Pickers$scanQr$1`.`INSTANCE$21`)

  @JvmField
  val lambda_6: ComposableLambda = composableLambdaInstance(
      1662201626, false, `ComposableSingletons$ChatTabKt$lambda_5$1`.`INSTANCE$21`)

  @JvmField
  val lambda_7: ComposableLambda = composableLambdaInstance(
      1458751273, false, `ComposableSingletons$ChatTabKt$lambda_5$1`.`INSTANCE$22`)
}

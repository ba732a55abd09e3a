/*
 * Provides four composable lambdas as static JvmField fields. The first two wrap
 * `Pickers$scanQr$1` bodies INSTANCE$22 and INSTANCE$23. The last two wrap
 * `ComposableSingletons$ChatTabKt$lambda_5$1` bodies INSTANCE$23 and INSTANCE$24. Each one has its
 * own fixed key.
 */
package ru.melnera.remote

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$SmartHomeTabKt` {
  @JvmField
  val lambda_1: ComposableLambda = composableLambdaInstance(
      -795298906, false, `Pickers$scanQr$1`.`INSTANCE$22`)

  @JvmField
  val lambda_2: ComposableLambda = composableLambdaInstance(
      1632959716, false, `Pickers$scanQr$1`.`INSTANCE$23`)

  @JvmField
  val lambda_3: ComposableLambda = composableLambdaInstance(
      381294463, false, `ComposableSingletons$ChatTabKt$lambda_5$1`.`INSTANCE$23`)

  @JvmField
  val lambda_4: ComposableLambda = composableLambdaInstance(
      -552059874, false, `ComposableSingletons$ChatTabKt$lambda_5$1`.`INSTANCE$24`)
}

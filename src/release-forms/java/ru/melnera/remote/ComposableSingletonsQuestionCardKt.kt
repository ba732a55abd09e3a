/*
 * Exposes four composable lambdas as static JvmField fields, built once when the object loads.
 * Each wraps an existing INSTANCE body from `Pickers$scanQr$1` or
 * `ComposableSingletons$ChatTabKt$lambda_5$1` with composableLambdaInstance, giving it its own
 * fixed key and a false tracked flag.
 */
package ru.melnera.remote

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$QuestionCardKt` {
  @JvmField
  val lambda_1: ComposableLambda = composableLambdaInstance(
      -1596547172, false, `Pickers$scanQr$1`.`INSTANCE$16`)

  @JvmField
  val lambda_2: ComposableLambda = composableLambdaInstance(
      -637245443, false, `ComposableSingletons$ChatTabKt$lambda_5$1`.`INSTANCE$18`)

  @JvmField
  val lambda_3: ComposableLambda = composableLambdaInstance(
      1978735278, false, `Pickers$scanQr$1`.`INSTANCE$17`)

  @JvmField
  val lambda_4: ComposableLambda = composableLambdaInstance(
      704044300, false, `ComposableSingletons$ChatTabKt$lambda_5$1`.`INSTANCE$19`)
}

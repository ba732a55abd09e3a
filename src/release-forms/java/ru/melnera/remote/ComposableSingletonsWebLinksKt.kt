/*
 * Provides five composable lambdas as static JvmField fields. Each wraps one of the consecutive
 * `ComposableSingletons$ChatTabKt$lambda_5$1` bodies, INSTANCE$25 through INSTANCE$29. They are
 * created once, when the object first loads, and shared by every reader.
 */
package ru.melnera.remote

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$WebLinksKt` {
  /**
   * The keys all differ, so the Compose runtime can tell these groups apart even though their
   * bodies come from one class.
   */
  @JvmField
  val lambda_1: ComposableLambda = composableLambdaInstance(
      1051030177, false, `ComposableSingletons$ChatTabKt$lambda_5$1`.`INSTANCE$25`)

  @JvmField
  val lambda_2: ComposableLambda = composableLambdaInstance(
      -977041768, false, `ComposableSingletons$ChatTabKt$lambda_5$1`.`INSTANCE$26`)

  @JvmField
  val lambda_3: ComposableLambda = composableLambdaInstance(
      -967271207, false, `ComposableSingletons$ChatTabKt$lambda_5$1`.`INSTANCE$27`)

  @JvmField
  val lambda_4: ComposableLambda = composableLambdaInstance(
      1238306808, false, `ComposableSingletons$ChatTabKt$lambda_5$1`.`INSTANCE$28`)

  @JvmField
  val lambda_5: ComposableLambda = composableLambdaInstance(
      923866479, false, `ComposableSingletons$ChatTabKt$lambda_5$1`.`INSTANCE$29`)
}

/*
 * Builds a DisposableEffect body for two states; when the effect runs the lambda, it returns a
 * dispose result made from both states and 11.
 */
package ru.melnera.remote

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import ru.melnera.remote.msg.`MsgUiKt$MsgVideoNote$1$invoke$$inlined$onDispose$1`

internal fun ChatTabDisposeEffect(
    first: MutableState<*>,
    second: MutableState<*>
): DisposableEffectScope.() -> DisposableEffectResult {
    // Nothing is called yet; the states are only captured until the effect runs this lambda.
    return {
        `MsgUiKt$MsgVideoNote$1$invoke$$inlined$onDispose$1`(first, 11, second)
    }
}

/*
 * A shared action that does nothing when invoked.
 */
package ru.melnera.remote.msg

import kotlin.Unit
import kotlin.jvm.functions.Function0

internal object MessengerNoopAction : Function0<Unit> { override fun invoke() {} }

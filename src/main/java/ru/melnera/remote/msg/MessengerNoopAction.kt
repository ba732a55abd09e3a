/*
 * A shared action that does nothing when invoked.
 */
package ru.melnera.remote.msg

internal object MessengerNoopAction : Function0<Unit> { override fun invoke() {} }

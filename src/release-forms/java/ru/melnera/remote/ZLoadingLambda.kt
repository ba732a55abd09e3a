/*
 * Restart lambda for three text-taking composables, chosen by classId. With 0 it reruns ZLoading,
 * which accepts a null text. With 1 it reruns ZSectionLabel, and with any other value
 * InAppBrowser. Both of those cast text to String, so a null text there throws.
 */
package ru.melnera.remote

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import kotlin.jvm.internal.Lambda

class ZLoadingLambda(
    private val changedFlags: Int,
    private val classId: Int,
    private val text: String?
) : Function2<ComposerImpl, Int, Unit>, Lambda<Unit>(2) {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        when (classId) {
            0 ->
            ZLoading(text as String?, composer, Updater.updateChangedFlags(changedFlags or 0x1))
            1 ->
            ZSectionLabel(text as String, composer, Updater.updateChangedFlags(changedFlags or 0x1))
            else ->
            InAppBrowser(text as String, composer, Updater.updateChangedFlags(changedFlags or 0x1))
        }
    }
}

/*
 * Restart lambda that calls QuestionCard again with the captured question, answer and skip
 * callbacks, and the composer it receives.
 */
package ru.melnera.remote

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import kotlin.jvm.internal.Lambda
import kotlin.jvm.functions.Function2
import ru.melnera.remote.msg.AnswerCallback

class QuestionCardRecompose(private val question: OcQuestion, private val onAnswer: AnswerCallback, private val onSkip: SkipCallback, private val changed: Int, private val classId: Int) : Lambda<Unit>(2), Function2<ComposerImpl, Int, Unit> {override fun invoke(arg0: ComposerImpl, arg1: Int) {
                    when (classId) {
                        // Either branch ORs 1 into the captured changed flags and passes the
                        // result through Updater.updateChangedFlags before forwarding it.
                        0 -> QuestionCard(question, onAnswer, onSkip, arg0, Updater.updateChangedFlags(changed or 1))
                        else -> QuestionCard(question, onAnswer, onSkip, arg0, Updater.updateChangedFlags(changed or 1))
                    }
                }}

/*
 * When invoked, moves the step counter one position away from safeStep: classId 0 goes back, and
 * any other value goes forward.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableIntState
import kotlin.jvm.internal.Lambda

class StepChange(private val safeStep: Int, private val step: MutableIntState, private val classId: Int) : Lambda<Unit>(0), Function0<Unit> {override fun invoke() {
                                                                        when (classId) {
                                                                            // For example, safeStep 2 gives step 1 here and step
                                                                            // 3 in the other branch.
                                                                            0 -> step.intValue = safeStep - 1
                                                                            else -> step.intValue = safeStep + 1
                                                                        }
                                                                    }}

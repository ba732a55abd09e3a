/*
 * Updates the selection set for question safeStep and assigns a fresh list, so the state sees a
 * new value.
 */
package ru.melnera.remote

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

class ToggleSelectionAction(private val safeStep: Int, private val current: QuestionInfo, private val selected: Boolean, private val option: QuestionOption, private val selections: MutableState<List<Set<String>>>) : Lambda<Unit>(0), () -> Unit {override fun invoke() {
                    val list = selections.value.toMutableList()
                    list[safeStep] = if (current.multiple) {
                        // Multi-select flips the label: it is removed if already selected and
                        // added otherwise.
                        if (selected) selections.value[safeStep] - option.label else selections.value[safeStep] + option.label
                    } else {
                        // Single-select replaces the set with just this label, even when it is
                        // pressed again.
                        setOf(option.label)
                    }
                    selections.value = list
                }}

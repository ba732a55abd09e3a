package ru.melnera.remote

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

class CustomAnswerChange(private val safeStep: Int, private val classId: Int, private val custom: Any) : Lambda<Any>(1), Function1<Any, Any> {override fun invoke(argument: Any): Any {
                                        // For classId 0, custom is the per-step answer state.
                                        // Entry safeStep of a copy is replaced with the text and
                                        // Unit is returned. Any other classId inserts custom into
                                        // argument at safeStep and returns the Boolean from addAll.
                                        return when (classId) {
                                            0 -> {
                                                val state = custom as MutableState<List<String>>
                                                val list = state.value.toMutableList()
                                                list[safeStep] = argument as String
                                                state.value = list
                                                Unit
                                            }
                                            else -> (argument as MutableList<String>).addAll(safeStep, custom as Collection<String>)
                                        }
                                    }}

package ru.melnera.remote.msg

/** The answers to an agent's question: for each of its items, the labels chosen and any own text. */
typealias AnswerCallback = (List<List<String>>) -> Unit

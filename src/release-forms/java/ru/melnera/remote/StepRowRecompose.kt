/*
 * Captures the number, title and body of one StepRow call and replays that call with the same
 * three strings each time it is invoked.
 */
package ru.melnera.remote

import androidx.compose.runtime.Composable

// Lambda inside StepRow that recomposes it with the same arguments.
private class StepRowRecompose(
    number: String,
    title: String,
    body: String,
) : @Composable () -> Unit {
    private val number: String
    private val title: String
    private val body: String
    @Composable
    override fun invoke() {
        StepRow(number = number, title = title, body = body)
    }
    /**
     * Copies the constructor parameters into the private fields, which invoke later reads.
     */
    init {
        this.number = number
        this.title = title
        this.body = body
    }
}

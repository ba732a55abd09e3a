/*
 * Adapts GameRow to the Function2 of Composer and Int that Compose uses for composable lambdas,
 * capturing the row's game, busy, stage and enabled values and its launch and stop callbacks.
 */
package ru.melnera.remote

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater

private class GameRowContent(
                                private val game: GameInfo,
                                private val busy: Boolean,
    private val stage: Int,
    private val enabled: Boolean,
    private val onLaunch: () -> Unit,
    private val onStop: () -> Unit,
    private val changed: Int,
) : Function2<Composer, Int, Unit> {

    // Re-invokes GameRow on recomposition, forcing the "changed" bit on.
    override fun invoke(composer: Composer, slotId: Int) {
        // The flags come from the captured changed mask, so a mask of 4 becomes 5 before
        // updateChangedFlags runs.
        GameRow(game = game, busy = busy, stage = stage, enabled = enabled, onLaunch = onLaunch, onStop = onStop,
            composer = (composer as ComposerImpl), changed = Updater.updateChangedFlags(changed or 1))
    }
}

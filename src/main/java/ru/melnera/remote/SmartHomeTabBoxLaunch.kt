package ru.melnera.remote

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Sends BoxLaunch to the agent, shows the result, then re-fetches status. */
internal suspend fun smartHomeTabBoxLaunch(
    api: AgentApi,
    ctx: Context,
    busyState: MutableState<Boolean>,
    statusState: MutableState<BoxStatus?>,
    errorState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
) {
    // Set before the agent call so the card disables its button and shows the spinner.
    busyState.value = true
    ru.melnera.remote.ZLog.info("box", "Запускаю Карусель в Wink")
    val ok = api.boxLaunch()
    // Cleared before the toast and the 4 s wait, so the button is tappable again while that wait
    // runs.
    busyState.value = false
    Toast.makeText(ctx, if (ok) "Карусель включается" else "Не удалось открыть канал", Toast.LENGTH_LONG).show()
    // Give the box time to switch, then refresh status
    delay(4_000)
    refresh(statusState, errorState, loadingState, api)
}

/*
 * Calls powerAction with the "lock" command and passes the context and API through unchanged.
 */
package ru.melnera.remote

import android.content.Context

suspend fun lockScreenAction(context: Context, api: AgentApi) {
    powerAction(context, "lock", api)
}

/*
 * Calls powerAction with the "sleep" command and passes the context and API through unchanged.
 */
package ru.melnera.remote

import android.content.Context

suspend fun sleepAction(context: Context, api: AgentApi) {
    powerAction(context, "sleep", api)
}

/*
 * Performs the blocking sync GET and returns its raw JSON, letting any failure propagate to the
 * caller.
 */
package ru.melnera.remote.msg

import org.json.JSONObject

internal fun MsgStore.refreshSyncCall(): JSONObject = api.call("GET", "/api/sync")

/*
 * Shows any pending toast text from the store briefly, then clears it so that text is shown only
 * once.
 */
package ru.melnera.remote

import android.content.Context
import android.widget.Toast

internal suspend fun ChatTabToastEffect(
    store: OcStore,
    context: Context
) {
    val toast = store.toast
    if (toast != null) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
        store.toast = null
    }
}

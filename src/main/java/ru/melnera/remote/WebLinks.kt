package ru.melnera.remote

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue

/**
 * pending uses neverEqualPolicy, so assigning the same url again still notifies observers.
 */
internal object WebLinks {
    /** отложенный url, null = нет */
    var pending: String? by mutableStateOf(null, neverEqualPolicy())

    /**
     * url открываем внешним приложением: intent:-схему – через parseUri, прочее – ACTION_VIEW.
     * false = открыть некуда.
     */
    fun openExternally(context: Context, url: String): Boolean = try {
        val intent = if (url.startsWith("intent:", ignoreCase = true)) {
            @Suppress("deprecation")
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                // intent: из ссылки не должен адресовать произвольный компонент
                addCategory(Intent.CATEGORY_BROWSABLE)
                component = null
                selector = null
            }
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
        // NEW_TASK lets startActivity work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        true
    } catch (_: ActivityNotFoundException) {
        false
    } catch (_: SecurityException) {
        false
    }
}

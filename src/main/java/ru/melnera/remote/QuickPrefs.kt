/*
 * Persists the quick-reply buttons as a JSON array of title/prompt objects in the private "remote"
 * preferences file. save writes the array that load parses. load falls back to defaults when
 * nothing is stored or parsing throws.
 */
package ru.melnera.remote

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

/**
 * Список кнопок быстрых ответов. Хранит пары «название + prompt» в SharedPreferences; если там
 * ничего нет или данные не читаются, отдаёт дефолты.
 */
object QuickPrefs {

    private const val PREFS = "remote"
    private const val KEY = "quick_buttons"

    val defaults: List<QuickButton> = listOf(
        QuickButton("Продолжай", "Продолжай"),
        QuickButton("Что сделано", "Кратко перечисли, что ты уже сделал и что осталось"),
        QuickButton("Тесты", "Запусти тесты проекта и покажи результат"),
        QuickButton("Объясни", "Объясни простыми словами, что ты сейчас меняешь и зачем"),
    )

    fun load(context: Context): List<QuickButton> {
        // A missing key returns defaults, but a stored empty array yields an empty list, not
        // defaults.
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null) ?: return defaults
        return try {
            val arr = JSONArray(json)
            buildList {
                for (i in 0 until arr.length()) {
                    // Elements that are not objects are skipped.
                    val o: JSONObject = arr.optJSONObject(i) ?: continue
                    val title = o.optString("title")
                    val prompt = o.optString("prompt")
                    // optString gives an empty string for an absent key, so entries lacking either
                    // field are dropped.
                    if (title.isNotEmpty() && prompt.isNotEmpty()) add(QuickButton(title, prompt))
                }
            }
        } catch (e: Throwable) {
            // Any parse failure discards all stored entries.
            defaults
        }
    }

    /** Stores [buttons] in the shape that [load] reads back. */
    fun save(context: Context, buttons: List<QuickButton>) {
        val arr = JSONArray()
        buttons.forEach { arr.put(JSONObject().put("title", it.title).put("prompt", it.prompt)) }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, arr.toString()).apply()
    }
}

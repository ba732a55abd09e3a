/*
 * Posts answers to a question, then refreshes requests; a failed post is reported and skips the
 * refresh.
 */
package ru.melnera.remote

import org.json.JSONArray
import org.json.JSONObject

internal class ReplyQuestionLambda(
    private val answers: List<List<String>>,
    private val store: OcStore,
    private val id: String
) {
    suspend fun invoke() {
        try {
            // Each inner list becomes its own JSON array in the same order, e.g. [["a","b"],["c"]]
            // is sent as {"answers":[["a","b"],["c"]]}; an empty list sends an empty array.
            val arr = JSONArray()
            answers.forEach { ans ->
                val one = JSONArray()
                ans.forEach { one.put(it) }
                arr.put(one)
            }
            store.api.post(
                "/question/$id/reply",
                JSONObject().put("answers", arr).toString()
            )
        } catch (e: Throwable) {
            store.fail(e)
            return
        }
        try {
            store.refreshRequests()
        } catch (e: Throwable) {
            store.fail(e)
        }
    }
}

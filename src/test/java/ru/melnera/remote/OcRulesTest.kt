/*
 * Tests for how the app reads the agent server's JSON and stores its own settings. OcParse turns a
 * message array and a command array into typed lists, skipping entries that lack required fields
 * instead of failing the whole list. QuickPrefs keeps the quick prompt buttons as JSON under
 * "quick_buttons" in the "remote" preferences. The last test shows that
 * PendingRequestsSheetContent puts a pending permission ahead of a question.
 */
package ru.melnera.remote

import android.app.Application
import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** OcParse: messages, parts and commands as the agent's server sends them; quick prompts' storage. */
@RunWith(RobolectricTestRunner::class)
class OcRulesTest {
    /**
     * Only the last test launches an activity; the rule finds its content through that scenario.
     */
    @get:Rule val compose = createEmptyComposeRule()
    @Test
    fun messagesKeepTheirPartsAndTheTurnsError() {
        // The array mixes two full messages with an assistant entry that has no id and a bare
        // number. The size check of 2 shows that the parser drops both bad entries.
        val raw = """[
          {"info":{"id":"m1","role":"user","time":{"created":5}},"parts":[{"id":"p1","type":"text","text":"привет"}]},
          {"info":{"id":"m2","role":"assistant","providerID":"anthropic","modelID":"claude","time":{"created":6,"completed":9},
                   "error":{"name":"APIError","data":{"message":"лимит"}}},
           "parts":[{"id":"p2","type":"reasoning","text":"думаю"},
                    {"id":"p3","type":"tool","tool":"bash","state":{"status":"error","title":"ls","input":{"command":"ls"},"error":"нет"}},
                    {"id":"p4","type":"file","url":"file:///C:/Projects/demo/README.md"},
                    {"id":"p5","type":"step-start"}]},
          {"info":{"role":"assistant"}}, 7
        ]"""
        val (user, assistant) = OcParse.messages(raw).also { assertEquals(2, it.size) }
        assertEquals(listOf("text" to "привет"), user.parts.map { it.kind to it.text })
        assertNull(user.error)
        // With no "completed" time the field stays null; it does not fall back to "created".
        assertNull(user.completed)
        // The turn's error is the message nested in error.data, not the error's name.
        assertEquals("лимит", assistant.error)
        // The model is built as providerID, a slash, then modelID.
        assertEquals("anthropic/claude", assistant.model)
        assertEquals(9L, assistant.completed)
        // Parts keep their server order, and the "step-start" part becomes kind "other".
        val (reasoning, tool, file, other) = assistant.parts
        assertEquals("думаю", reasoning.text)
        // A tool part takes its name from "tool" and its status, title and error from the nested
        // "state" object.
        assertEquals(listOf("bash", "error", "ls", "нет"), listOf(tool.tool, tool.status, tool.title, tool.error))
        // A file without a name shows the tail of its url; an unknown part keeps its type as title.
        assertEquals("file:///C:/Projects/demo/README.md".takeLast(40), file.filename)
        assertEquals("other" to "step-start", other.kind to other.title)
    }

    @Test
    fun aCommandNeedsArgumentsWhenItsTemplateTakesThem() {
        // The ${'$'} escape keeps Kotlin from treating $ARGUMENTS as a string template. Only
        // "review"'s template contains it, so only that command needs arguments, and the entry
        // with no name is dropped.
        val raw = """[{"name":"review","template":"Проверь ${'$'}ARGUMENTS"},{"name":"test","template":"Запусти тесты"},{"template":"x"}]"""
        assertEquals(listOf("review" to true, "test" to false), OcParse.commands(raw).map { it.name to it.needsArgs })
    }

    @Test
    fun quickPromptsSurviveAsSavedAndBadStorageFallsBack() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val prefs = context.getSharedPreferences("remote", Context.MODE_PRIVATE)
        // With nothing saved yet, load returns the defaults.
        assertEquals(QuickPrefs.defaults, QuickPrefs.load(context))
        QuickPrefs.save(context, listOf(QuickButton("Сборка", "Собери проект")))
        assertEquals(listOf(QuickButton("Сборка", "Собери проект")), QuickPrefs.load(context))
        // Entries without a title or prompt are dropped one by one; an empty list stays empty.
        prefs.edit().putString("quick_buttons", """[{"title":"А","prompt":""},{"title":"Б","prompt":"б"},5]""").commit()
        // Only "Б" survives: "А" has an empty prompt, and 5 is not an object.
        assertEquals(listOf(QuickButton("Б", "б")), QuickPrefs.load(context))
        prefs.edit().putString("quick_buttons", "[]").commit()
        assertEquals(emptyList<QuickButton>(), QuickPrefs.load(context))
        // Text that is not JSON falls back to the defaults, unlike "[]", which loads as an empty
        // list.
        prefs.edit().putString("quick_buttons", "не json").commit()
        assertEquals(QuickPrefs.defaults, QuickPrefs.load(context))
    }

    @Test
    fun aPendingPermissionComesBeforeAQuestion() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        startedPrefs(app)
        val permission = OcPermission("per_1", "ses_1", "bash", listOf("ls"), emptyList())
        val item = QuestionInfo("Язык", "На каком языке ответить?", listOf(QuestionOption("Русский", "")), false, false)
        // The permissions are held in a mutableStateOf, so setting it later recomposes the sheet
        // without relaunching.
        val permissions = mutableStateOf(listOf(permission))
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                activity.setContent {
                    // setContent replaces the activity's own screen with the sheet alone. The
                    // callbacks do nothing because only what is shown is checked.
                    Column { PendingRequestsSheetContent(permissions.value, { _, _ -> }, listOf(OcQuestion("que_1", "ses_1", listOf(item))), { _, _ -> }, {}) }
                }
            }
            compose.onNodeWithText("Агент просит разрешение").assertExists()
            // The question text must not be in the tree at all while the permission is pending.
            assertTrue(compose.onAllNodes(hasText("На каком языке ответить?")).fetchSemanticsNodes().isEmpty())
            // Once the permission is answered, the question shows.
            permissions.value = emptyList()
            compose.onNodeWithText("На каком языке ответить?").assertExists()
        }
    }
}

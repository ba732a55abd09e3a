package ru.melnera.remote

import android.app.Application
import android.content.ClipboardManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import ru.melnera.stubs.AgentStub

/** J13: the agent chat against the OpenCode stand-in behind the agent stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @get:Rule val compose = appComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val agent = AgentStub().start()
    private val oc = agent.openCode

    @Before fun setUp() { startedPrefs(app) }

    @After fun tearDown() = agent.stop()

    private fun openChat(first: String = "Нет активной сессии", block: () -> Unit) = launchWithLink(app, agent.link()).use {
        compose.waitForText("Подключено · STAND-IN-PC")
        compose.onNodeWithText("OpenCode").performClick()
        // Opening the tab refreshes the store; its loader stands in for the feed until then.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("Загружаю сессию")).fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodes(hasText(first, substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        block()
    }

    /** Waits for the stand-in to see something, letting the app's main thread work meanwhile. */
    private fun waitForAgent(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    /** Puts [text] into the composer without focusing it (a focused field's cursor never lets Compose idle). */
    private fun send(text: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("отправить")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(text)) }
        compose.onNodeWithContentDescription("отправить").performClick()
    }

    @Test
    fun newSessionAndAPromptWithAnAttachmentGetALiveMarkdownReply() = openChat {
        oc.files.add("D:\\notes\\todo.md")
        compose.onNodeWithText("Создать сессию").performClick()
        waitForAgent { oc.sessions.size == 1 }
        compose.waitForText("готов · 1 сессий")
        compose.onNodeWithContentDescription("прикрепить файл").performClick()
        // The search waits for two letters and a pause in typing.
        compose.onAllNodes(hasSetTextAction()).onLast().performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("read")) }
        compose.waitForText("README.md")
        compose.onNodeWithText("README.md").performClick()
        // A hit with a Windows absolute path is attached as it is, not inside the session's folder.
        compose.onNodeWithContentDescription("прикрепить файл").performClick()
        compose.onAllNodes(hasSetTextAction()).onLast().performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("todo")) }
        compose.waitForText("todo.md")
        compose.onAllNodes(hasText("todo.md", substring = true)).onLast().performClick()
        send("Привет, агент")
        compose.waitForText("Эхо: Привет, агент")
        val prompt = oc.prompts.single()
        assertEquals("Привет, агент", prompt.text)
        assertEquals(listOf("README.md", "todo.md"), prompt.files.map { it.getString("filename") })
        assertEquals("file:///D:/notes/todo.md", prompt.files.last().getString("url"))
        // Markdown is drawn, not shown as its marks.
        assertTrue(compose.onAllNodes(hasText("**", substring = true)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aReplyEndsTheWorkWithoutTheEventStream() {
        oc.streams = false
        oc.stepMs = 500
        openChat {
            compose.onNodeWithText("Создать сессию").performClick()
            compose.waitForText("готов · 1 сессий")
            send("Привет, агент")
            // Polling, not the stream, brings the reply and ends the busy state.
            compose.waitForText("Эхо: Привет, агент", 20_000)
            compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("стоп")).fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun slashCommandRunsAndStopAbortsAReply() = openChat {
        compose.onNodeWithText("Создать сессию").performClick()
        compose.waitForText("готов · 1 сессий")
        send("/review main")
        waitForAgent { oc.commands.isNotEmpty() }
        assertEquals("review" to "main", oc.commands.single().let { it.command to it.arguments })
        compose.waitForText("Команда /review выполнена")
        // /init writes AGENTS.md: the changes sheet lists the file with its patch.
        send("/init")
        compose.waitForText("Команда /init выполнена")
        menu("Изменения")
        compose.waitForText("+5 −0")
        compose.onAllNodesWithText("AGENTS.md").onLast().performClick()
        compose.waitForText("+++ b/AGENTS.md")
        compose.onNodeWithText("Изменения · 1").performTouchInput { swipeDown() }
        oc.stepMs = 1_000
        send("Длинная задача")
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Длинная задача")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("стоп").performClick()
        waitForAgent { oc.aborts.isNotEmpty() }
    }

    /** A request straight to the OpenCode stand-in, as another client of the PC would make it. */
    // The arguments dialog's text field gets idle in Robolectric only on a narrow screen (robolectric#8460).
    @Test @Config(qualifiers = "w320dp-h891dp")
    fun commandsSheetRunsAtOnceOrAsksForArguments() = openChat {
        compose.onNodeWithText("Создать сессию").performClick()
        compose.waitForText("готов · 1 сессий")
        compose.onNodeWithText("/ команды").performClick()
        compose.waitForText("test")
        compose.onNodeWithText("test").performClick()
        waitForAgent { oc.commands.isNotEmpty() }
        assertEquals("test" to "", oc.commands.single().let { it.command to it.arguments })
        compose.onNodeWithText("/ команды").performClick()
        compose.onNodeWithText("review").performClick()
        compose.onAllNodes(hasSetTextAction()).onLast().performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("main")) }
        compose.onNodeWithText("Выполнить").performClick()
        waitForAgent { oc.commands.size == 2 }
        assertEquals("review" to "main", oc.commands.last().let { it.command to it.arguments })
    }

    private fun ocPost(path: String, body: JSONObject): String = OkHttpClient().newCall(Request.Builder()
        .url("http://127.0.0.1:${agent.port}/oc$path?pin=${agent.pin}").post(body.toString().toRequestBody()).build())
        .execute().use { it.body!!.string() }

    @Test
    fun anotherSessionShowsItsMessagesAndAFailedPromptItsError() {
        fun prompt(id: String, text: String) =
            ocPost("/session/$id/prompt_async", JSONObject().put("parts", JSONArray().put(JSONObject().put("type", "text").put("text", text))))
        val ids = listOf("Первая" to "запрос один", "Вторая" to "запрос два").associate { (title, text) ->
            val id = JSONObject(ocPost("/session", JSONObject().put("title", title))).getString("id")
            prompt(id, text)
            text.substringAfter(' ') to id
        }
        openChat("Эхо: запрос") {
            val (shown, other) = if (compose.onAllNodes(hasText("Эхо: запрос один", substring = true)).fetchSemanticsNodes().isEmpty())
                "два" to "один" else "один" to "два"
            compose.onNode(hasText(if (shown == "один") "Первая" else "Вторая") and hasClickAction()).performClick()
            compose.onNode(hasText(if (other == "один") "Первая" else "Вторая") and hasClickAction()).performClick()
            compose.waitForText("Эхо: запрос $other")
            assertTrue(compose.onAllNodes(hasText("Эхо: запрос $shown", substring = true)).fetchSemanticsNodes().isEmpty())
            // A reply written in the session left behind streams by without entering this feed.
            prompt(ids.getValue(shown), "чужой запрос")
            waitForAgent { oc.messages.getValue(ids.getValue(shown)).size == 4 && oc.events.last().optString("type") == "session.idle" }
            assertTrue(compose.onAllNodes(hasText("чужой запрос", substring = true)).fetchSemanticsNodes().isEmpty())
            send("сделай ошибка")
            compose.waitForText("Модель вернула ошибку")
            // The sessions sheet searches by title and starts a new session from its chip.
            compose.onNode(hasText(if (other == "один") "Первая" else "Вторая") and hasClickAction()).performClick()
            compose.onNode(hasSetTextAction() and hasText("Поиск")).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("перв")) }
            compose.waitUntil(5_000) { compose.onAllNodes(hasText("Вторая") and hasClickAction()).fetchSemanticsNodes().size == if (other == "два") 1 else 0 }
            compose.onNodeWithText("Новая сессия").performClick()
            waitForAgent { oc.sessions.size == 3 }
        }
    }

    private fun menu(item: String) {
        compose.onNodeWithContentDescription("Действия с сессией").performClick()
        compose.onNodeWithText(item).performClick()
    }

    // The rename dialog holds a text field, which gets idle in Robolectric only on a narrow screen
    // (robolectric/robolectric#8460).
    @Test @Config(qualifiers = "w320dp-h891dp")
    fun headerActionsRenameCopyUndoRedoShareAndDeleteTheSession() = openChat {
        compose.onNodeWithText("Создать сессию").performClick()
        compose.waitForText("готов · 1 сессий")
        menu("Переименовать")
        compose.onAllNodes(hasSetTextAction()).onLast().performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("Обзор кода")) }
        compose.onNodeWithText("Сохранить").performClick()
        waitForAgent { oc.sessions.values.single().optString("title") == "Обзор кода" }
        compose.waitForText("Обзор кода")
        send("Первый шаг")
        compose.waitForText("Эхо: Первый шаг")
        // The turn's task shows in the todo sheet as the stand-in holds it.
        menu("Задачи")
        compose.waitForText("Ответить: Первый шаг")
        compose.waitForText("Задачи · 1/1")
        compose.onNodeWithText("Задачи · 1/1").performTouchInput { swipeDown() }
        menu("Скопировать ID")
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        assertEquals(oc.sessions.keys.single(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        menu("Отменить")
        waitForAgent { oc.sessions.values.single().has("revert") }
        menu("Повторить")
        waitForAgent { !oc.sessions.values.single().has("revert") }
        menu("Поделиться")
        waitForAgent { oc.sessions.values.single().has("share") }
        // The link is copied as well as shown.
        waitForAgent { clipboard.primaryClip!!.getItemAt(0).text.toString() == oc.sessions.values.single().getJSONObject("share").getString("url") }

        menu("Удалить")
        compose.onNodeWithText("Удалить").performClick()
        waitForAgent { oc.sessions.isEmpty() }
        compose.waitForText("Нет активной сессии")
    }

    @Test
    fun pickedModelAndAgentGoWithTheNextPromptCompactInitForkAndTheBalanceShows() = openChat {
        compose.waitForText("Anthropic: 12.50 $")
        compose.onNodeWithText("модель").performClick()
        compose.waitForText("GPT-5")
        compose.onNodeWithText("GPT-5").performClick()
        compose.onNodeWithText("агент").performClick()
        compose.waitForText("Только планирует, без правок")
        compose.onNodeWithText("plan").performClick()
        send("Составь план")
        waitForAgent { oc.prompts.isNotEmpty() }
        val body = oc.prompts.single().body
        assertEquals("openai/gpt-5", body.getJSONObject("model").let { it.getString("providerID") + "/" + it.getString("modelID") })
        assertEquals("plan", body.getString("agent"))
        // With a model chosen, compacting asks the stand-in for a summary of the session.
        compose.waitForText("Эхо: Составь план")
        menu("Сжать контекст")
        waitForAgent { oc.messages.values.single().any { it.info.optBoolean("summary") } }
        // With the model, /init's own route writes AGENTS.md; forking copies the session.
        compose.waitForText("готов")
        // The toast of a repeated action shows each time.
        val toasts = ShadowToast.shownToastCount()
        menu("Создать AGENTS.md")
        waitForAgent { oc.diffs.values.flatten().any { it.second.optString("file") == "AGENTS.md" } }
        compose.waitForText("готов")
        menu("Создать AGENTS.md")
        waitForAgent { ShadowToast.shownToastCount() == toasts + 2 }
        assertEquals("Создаю AGENTS.md", ShadowToast.getTextOfLatestToast())
        compose.waitForText("готов")
        menu("Разветвить")
        waitForAgent { oc.sessions.size == 2 }
        compose.waitForText("(fork #1)")
    }

    // The editor's text fields get idle in Robolectric only on a narrow screen (robolectric#8460).
    @Test @Config(qualifiers = "w320dp-h891dp")
    fun anEditedQuickPromptIsKeptAndSent() = openChat {
        compose.onNodeWithText("+").performClick()
        val first = compose.onAllNodes(hasSetTextAction() and hasText("Продолжай"))
        first[1].performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("Продолжай до конца")) }
        first[0].performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("Дальше")) }
        compose.onNodeWithText("Добавить").performScrollTo().performClick()
        compose.onAllNodes(hasSetTextAction() and hasText("Название")).onLast().performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("Тесты")) }
        compose.onAllNodes(hasSetTextAction() and hasText("Текст или /команда")).onLast().performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("/test")) }
        compose.onNodeWithText("Сохранить").performScrollTo().performClick()
        assertEquals("Дальше", QuickPrefs.load(app).first().title)
        assertEquals(QuickButton("Тесты", "/test"), QuickPrefs.load(app).last())
        compose.onNodeWithText("Дальше").performClick()
        waitForAgent { oc.prompts.isNotEmpty() }
        assertEquals("Продолжай до конца", oc.prompts.single().text)
    }

    // The question's own-answer field gets idle in Robolectric only on a narrow screen (robolectric#8460).
    @Test @Config(qualifiers = "w320dp-h891dp")
    fun permissionAndQuestionAreAnswered() = openChat {
        send("нужно разрешение")
        compose.waitForText("Агент просит разрешение")
        compose.onNodeWithText("Один раз").performClick()
        waitForAgent { "once" in oc.answers.values.map { it.toString() } }
        compose.waitForText("Эхо: нужно разрешение")
        // The tool's card names the tool and its status; opened, it shows the input and the output.
        compose.waitForText("completed")
        compose.onNodeWithText("bash").performClick()
        compose.waitForText("\"command\": \"ls -la\"")
        compose.onNodeWithText("once").assertExists()
        // Two questions: an option and an own text for the first, two options for the second.
        send("задай вопрос")
        compose.waitForText("На каком языке ответить?")
        compose.onNodeWithText("English").performClick()
        compose.onNode(hasSetTextAction() and hasText("Свой ответ")).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("коротко")) }
        compose.onNodeWithText("Далее").performClick()
        compose.onNodeWithText("Назад").performClick()
        compose.onNodeWithText("На каком языке ответить?").assertExists()
        compose.onNodeWithText("Далее").performClick()
        compose.onNodeWithText("Сборка").performClick()
        compose.onNodeWithText("Стиль").performClick()
        compose.onNodeWithText("Ответить").performClick()
        waitForAgent { oc.answers.size == 2 }
        compose.waitForText("English, коротко; Сборка, Стиль")
    }

    @Test
    fun aLongReplyIsFollowedToItsEnd() = openChat {
        send((1..80).joinToString("\n\n") { "строка $it" })
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("вложений: 0", substring = true)).fetchSemanticsNodes().isNotEmpty() && oc.events.last().optString("type") == "session.idle" }
        compose.waitForIdle()
        val range = compose.onNode(hasScrollToIndexAction()).fetchSemanticsNode().config[SemanticsProperties.VerticalScrollAxisRange]
        assertEquals(range.maxValue(), range.value(), 0f)
        // Dragged back up, the list stays there once the finger lifts, and the jump button brings it down.
        val list = compose.onNode(hasScrollToIndexAction())
        // The clock runs between the steps, so the app sees the scroll while the finger is down.
        list.performTouchInput { down(center); repeat(4) { moveBy(Offset(0f, 100f)) } }
        compose.mainClock.advanceTimeBy(500)
        list.performTouchInput { up() }
        compose.mainClock.advanceTimeBy(500)
        compose.waitForIdle()
        compose.onNodeWithContentDescription("Вниз").performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasContentDescription("Вниз")).fetchSemanticsNodes().isEmpty() }
        val back = compose.onNode(hasScrollToIndexAction()).fetchSemanticsNode().config[SemanticsProperties.VerticalScrollAxisRange]
        assertEquals(back.maxValue(), back.value(), 0f)
    }
}

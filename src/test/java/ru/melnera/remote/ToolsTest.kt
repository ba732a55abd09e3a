package ru.melnera.remote

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.melnera.stubs.AgentStub

/** J17: the PC's tools against the agent stand-in. */
@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    @get:Rule val compose = appComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val agent = AgentStub().start()

    /**
     * Skips onboarding and blanks the update server URL, so no update check runs beside the agent
     * calls.
     */
    @Before fun setUp() { startedPrefs(app) }

    @After fun tearDown() = agent.stop()

    @Test
    fun servicesSheetListsTheAgentsServicesAndDevices() = launchWithLink(app, agent.link()).use {
        compose.waitForText("Подключено · STAND-IN-PC")
        compose.onNodeWithText("Состояние систем").performScrollTo().performClick()
        compose.waitForText("AWT · JPEG")
        compose.waitForText("stand-in")
        compose.waitForText("Подключались")
        compose.waitForText("127.0.0.1 · WS")
    }

    private fun waitForAgent(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    @Test
    fun statsClipboardAndPowerReachTheAgent() = launchWithLink(app, agent.link()).use {
        compose.waitForText("Подключено · STAND-IN-PC")
        compose.onNodeWithText("Инструменты").performScrollTo().performClick()
        // The stats card shows the stand-in's real figures.
        compose.waitForText("STAND-IN-PC")
        compose.waitForText("ГБ свободно из")
        // Pull brings the PC's text to the phone, push sends the phone's to the PC.
        agent.clipboard = "с компьютера"
        compose.onNodeWithText("Взять с ПК").performClick()
        val phone = app.getSystemService(ClipboardManager::class.java)!!
        waitForAgent { phone.primaryClip?.getItemAt(0)?.text?.toString() == "с компьютера" }
        phone.setPrimaryClip(ClipData.newPlainText("t", "с телефона"))
        compose.onNodeWithText("Отправить на ПК").performClick()
        waitForAgent { agent.clipboard == "с телефона" }
        for (button in listOf("Блокировка", "Сон", "Перезагрузка", "Выключить", "Отменить завершение")) {
            compose.onNodeWithText(button).performScrollTo().performClick()
        }
        // Each button posts one action to /power, and the list is compared in order, so this also
        // pins which button sends which action.
        waitForAgent { agent.powerActions == listOf("LOCKALL", "SLEEP", "REBOOT", "SHUTDOWN", "CANCELAUTOLOGOFF") }
    }

    @Test
    fun filesBrowsePreviewDownloadAndADocumentAndAPhotoUploadThenAttachInTheChat() = launchWithLink(app, agent.link()).use { scenario ->
        compose.waitForText("Подключено · STAND-IN-PC")
        compose.onNodeWithText("Инструменты").performScrollTo().performClick()
        // The top lists the PC's drives with their free space; C: holds the shared folder.
        compose.waitForText("D:")
        compose.waitForText("ГБ свободно")
        compose.onNodeWithText("C:").performScrollTo().performClick()
        compose.waitForText("Документы")
        compose.onNodeWithText("Документы").performScrollTo().performClick()
        compose.waitForText("заметки.txt")
        compose.onNodeWithText("заметки.txt").performScrollTo().performClick()
        compose.waitForText("Купить хлеб и молоко")
        compose.onNodeWithText("Закрыть").performClick()
        compose.onNodeWithContentDescription("Скачать").performClick()
        // The toast follows a request's result; the rule's main-thread dispatcher is what lets it
        // be read here.
        waitForAgent { ShadowToast.getTextOfLatestToast().orEmpty().startsWith("Сохранено: ") }
        // A picked document and a camera photo upload into the folder shown.
        fun answer(result: Intent?) = scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        }
        compose.onNodeWithText("Загрузить").performScrollTo().performClick()
        val document = File(app.cacheDir, "список.txt").apply { writeText("молоко") }
        answer(Intent().setData(Uri.fromFile(document)))
        // uploads is keyed by the Windows path of the written file, so this key shows the file
        // landed in the folder on screen rather than the default shared folder.
        waitForAgent { agent.uploads["C:\\Документы\\список.txt"]?.let(::String) == "молоко" }
        compose.onNodeWithText("Снять фото").performScrollTo().performClick()
        var photo = ""
        // Plays the camera: reads the output Uri the app passed and writes three bytes to the file
        // in cacheDir/downloads named by that Uri's last segment.
        scenario.onActivity { activity ->
            val output = shadowOf(activity).peekNextStartedActivityForResult().intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            photo = output.lastPathSegment!!
            File(app.cacheDir, "downloads/$photo").writeBytes(byteArrayOf(1, 2, 3))
        }
        // No data comes back in the result; the photo is already in the file written above.
        answer(null)
        waitForAgent { agent.uploads["C:\\Документы\\$photo"]?.toList() == listOf<Byte>(1, 2, 3) }
        // Uploaded into the PC's project folder, both are files the chat finds and attaches.
        compose.onNodeWithContentDescription("Назад").performClick()
        compose.onNodeWithText("OpenCode").performClick()
        compose.waitForText("Создать сессию")
        compose.onNodeWithText("Создать сессию").performClick()
        compose.waitForText("готов · 1 сессий")
        // Attaches each file by typing its name into the last text field and picking the match.
        // The path shown is relative to the project folder, which is the shared folder C:.
        for (name in listOf("список.txt", photo)) {
            compose.onNodeWithContentDescription("прикрепить файл").performClick()
            compose.onAllNodes(hasSetTextAction()).onLast().performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(name)) }
            compose.waitForText("Документы/$name")
            compose.onNodeWithText("Документы/$name").performClick()
        }
        // onNode needs exactly one match, so only the message field may still have a set-text
        // action here.
        compose.onNode(hasSetTextAction()).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("Посмотри вложения")) }
        compose.onNodeWithContentDescription("отправить").performClick()
        waitForAgent { agent.openCode.prompts.isNotEmpty() }
        // The single prompt lists its files in the order they were attached.
        assertEquals(listOf("список.txt", photo), agent.openCode.prompts.single().files.map { it.getString("filename") })
    }

    @Test
    fun aBlankPhoneClipboardIsNotSentAndTheToastSaysSo() = launchWithLink(app, agent.link()).use {
        compose.waitForText("Подключено · STAND-IN-PC")
        compose.onNodeWithText("Инструменты").performScrollTo().performClick()
        agent.clipboard = "на ПК"
        // Two spaces rather than an empty clip, so a text that is only blanks is refused too.
        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("t", "  "))
        compose.onNodeWithText("Отправить на ПК").performClick()
        waitForAgent { ShadowToast.getTextOfLatestToast() == "Буфер телефона пуст" }
        assertEquals("на ПК", agent.clipboard)
    }

    @Test
    fun tasksShowTheOpenSessionsTodosByStatus() {
        val session = OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${agent.port}/oc/session?pin=${agent.pin}")
            .post(JSONObject().put("title", "Ремонт").toString().toRequestBody()).build()).execute().use { JSONObject(it.body!!.string()) }
        agent.openCode.todos[session.getString("id")] = JSONArray(listOf("Купить краску" to "pending", "Покрасить стену" to "in_progress", "Снять обои" to "completed")
            .map { (content, status) -> JSONObject().put("content", content).put("status", status).put("priority", "high") })
        launchWithLink(app, agent.link()).use {
            compose.waitForText("Подключено · STAND-IN-PC")
            compose.onNodeWithText("Инструменты").performScrollTo().performClick()
            compose.waitForText("ЗАДАЧИ · 1/3")
            for ((group, todo) in listOf("К выполнению · 1" to "Купить краску", "В работе · 1" to "Покрасить стену", "Готово · 1" to "Снять обои")) {
                compose.onNodeWithText(group).performScrollTo()
                compose.onNodeWithText(todo).assertExists()
            }
        }
    }

    @Test
    fun statsAndListingParseTheAgentsReplies() = runBlocking {
        val api = AgentApi().apply { configure(agent.port, "127.0.0.1", agent.pin, null, false) }
        val stats = api.stats()
        assertEquals("STAND-IN-PC", stats.pc)
        assertTrue(stats.cores > 0 && stats.memoryTotalMb > 0 && stats.uptimeSeconds > 0)
        // Both figures are whole GB (bytes shifted right by 30), so free falls in 0..total.
        assertTrue(stats.diskFreeGb in 0..stats.diskTotalGb)
        val drives = api.listing("").entries
        // The empty path gives the drives, each path being its letter plus a backslash.
        assertEquals(listOf("C:" to "C:\\", "D:" to "D:\\"), drives.map { it.name to it.path })
        assertTrue(drives.all { it.drive && it.free > 0 })
        val listing = api.listing("C:\\Документы")
        // The parent of C:\Документы is C:\, the drive's top; the top of a drive itself would get
        // the empty parent.
        assertEquals("C:\\Документы" to "C:\\", listing.path to listing.parent)
        val note = listing.entries.single()
        assertEquals(Triple("заметки.txt", false, "C:\\Документы\\заметки.txt"), Triple(note.name, note.dir, note.path))
        // The note is written as UTF-8: 17 Cyrillic letters at 2 bytes each, plus 3 spaces and the
        // newline, make 38 bytes.
        assertEquals("Купить хлеб и молоко\n".toByteArray().size.toLong(), note.size)
    }
}

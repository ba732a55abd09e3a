package ru.melnera.remote

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** OcParse: messages and their parts as the agent's server sends them. */
class OcRulesTest {
    @Test
    fun messagesKeepTheirPartsAndTheTurnsError() {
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
        assertNull(user.completed)
        assertEquals("лимит", assistant.error)
        assertEquals("anthropic/claude", assistant.model)
        assertEquals(9L, assistant.completed)
        val (reasoning, tool, file, other) = assistant.parts
        assertEquals("думаю", reasoning.text)
        assertEquals(listOf("bash", "error", "ls", "нет"), listOf(tool.tool, tool.status, tool.title, tool.error))
        // A file without a name shows the tail of its url; an unknown part keeps its type as title.
        assertEquals("file:///C:/Projects/demo/README.md".takeLast(40), file.filename)
        assertEquals("other" to "step-start", other.kind to other.title)
    }
}

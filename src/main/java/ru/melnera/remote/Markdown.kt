/*
 * Turns a small markdown dialect into Compose AnnotatedString values. inlineMarkdown creates a
 * builder and runs appendInline, which scans the text one character at a time. It pushes styles
 * for code spans, bold, italic and strikethrough, and recurses into the inner text up to a fixed
 * depth. Bracketed, angle-bracketed and bare links are underlined and tagged with an "md-url"
 * annotation that holds the target, so a caller can look up the URL at a text offset. The block
 * helpers match headings, dividers and list items, turn buffered text into Paragraph blocks, and
 * split pipe-delimited table rows.
 */
package ru.melnera.remote

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp

// ---------- mini-markdown ----------
fun AnnotatedString.Builder.appendInline(
    s: String, textColor: Color, codeColor: Color, codeBg: Color, depth: Int = 0
) {
    // Past four nested recursions the rest is appended as plain text, which bounds recursion on
    // deeply nested emphasis.
    if (depth > 4) { append(s); return }
    var i = 0
    fun findEnd(marker: String, from: Int): Int = s.indexOf(marker, from)
    while (i < s.length) {
        val c = s[i]
        when {
            // Code-span contents are appended literally without recursion, so markers inside
            // backticks stay as typed; an empty pair "``" fails the end check and the first
            // backtick is emitted as text.
            c == '`' -> {
                val end = findEnd("`", i + 1)
                if (end > i + 1) {
                    pushStyle(SpanStyle(color = codeColor, fontFamily = FontFamily.Monospace, fontSize = 13.sp, background = codeBg))
                    append(s.substring(i + 1, end)); pop(); i = end + 1
                } else { append(c); i++ }
            }
            // Double markers must be tested before the single '*' and '_' branches, otherwise
            // "**a**" would render as a literal star, italic "a" and another literal star.
            c == '*' && s.startsWith("**", i) -> {
                // The search starts after the opening pair, so "****" finds end == i + 2, fails
                // the check and emits a literal "**".
                val end = findEnd("**", i + 2)
                if (end > i + 2) {
                    pushStyle(SpanStyle(fontWeight = FontWeight.Bold, color = textColor))
                    appendInline(s.substring(i + 2, end), textColor, codeColor, codeBg, depth + 1); pop(); i = end + 2
                } else { append("**"); i += 2 }
            }
            c == '_' && s.startsWith("__", i) -> {
                val end = findEnd("__", i + 2)
                if (end > i + 2) {
                    pushStyle(SpanStyle(fontWeight = FontWeight.Bold, color = textColor))
                    appendInline(s.substring(i + 2, end), textColor, codeColor, codeBg, depth + 1); pop(); i = end + 2
                } else { append("__"); i += 2 }
            }
            c == '*' -> {
                val end = findEnd("*", i + 1)
                if (end > i + 1) {
                    pushStyle(SpanStyle(fontStyle = FontStyle.Italic))
                    appendInline(s.substring(i + 1, end), textColor, codeColor, codeBg, depth + 1); pop(); i = end + 1
                } else { append(c); i++ }
            }
            c == '_' -> {
                val end = findEnd("_", i + 1)
                // An underscore after a letter or digit is never italic, so in snake_case_name
                // every underscore stays literal.
                val prevIsWord = i > 0 && s[i - 1].isLetterOrDigit()
                if (end > i + 1 && !prevIsWord) {
                    pushStyle(SpanStyle(fontStyle = FontStyle.Italic))
                    appendInline(s.substring(i + 1, end), textColor, codeColor, codeBg, depth + 1); pop(); i = end + 1
                } else { append(c); i++ }
            }
            c == '~' && s.startsWith("~~", i) -> {
                val end = findEnd("~~", i + 2)
                if (end > i + 2) {
                    pushStyle(SpanStyle(textDecoration = TextDecoration.LineThrough))
                    appendInline(s.substring(i + 2, end), textColor, codeColor, codeBg, depth + 1); pop(); i = end + 2
                } else { append("~~"); i += 2 }
            }
            c == '[' -> {
                val close = s.indexOf(']', i + 1)
                val open = if (close > 0 && close + 1 < s.length && s[close + 1] == '(') close + 1 else -1
                val endUrl = if (open > 0) s.indexOf(')', open) else -1
                // endUrl > open + 1 rejects an empty target such as "[doc]()".
                if (close > 0 && open > 0 && endUrl > open + 1) {
                    val label = s.substring(i + 1, close)
                    val url = s.substring(open + 1, endUrl).trim()
                    val start = length
                    pushStyle(SpanStyle(color = ZColor.Accent, textDecoration = TextDecoration.Underline))
                    append(label); pop()
                    // The annotation covers only the label text just appended, from its start
                    // offset to the builder's current length.
                    addStringAnnotation("md-url", url, start, length)
                    i = endUrl + 1
                } else { append(c); i++ }
            }
            c == '<' -> {
                val end = s.indexOf('>', i + 1)
                // This needs at least one character inside and a '>' within 200 characters, and
                // the content must start with "http" or contain '@'; '@' content is linked as
                // mailto.
                if (end >= i + 2 && end <= i + 200 &&
                    (s.startsWith("http", i + 1) || s.substring(i + 1, end).contains('@'))
                ) {
                    val content = s.substring(i + 1, end)
                    val start = length
                    pushStyle(SpanStyle(color = ZColor.Accent, textDecoration = TextDecoration.Underline))
                    append(content); pop()
                    val fullUrl = if (content.startsWith("http")) content else "mailto:$content"
                    addStringAnnotation("md-url", fullUrl, start, length)
                    i = end + 1
                } else { append(c); i++ }
            }
            // This pre-filter sends only characters that can begin "http", "www", "localhost" or
            // an IPv4 address into bare-link detection.
            c.lowercaseChar() == 'h' || c.lowercaseChar() == 'w' || c.lowercaseChar() == 'l' || c.isDigit() -> {
                val link: BareLink? = run {
                    // A bare link only starts on a word boundary
                    if (i > 0) {
                        val prev = s[i - 1]
                        if (prev.isLetterOrDigit() || prev == '/' || prev == '@' || prev == '_' || prev == '.') return@run null
                    }

                    val m = BareWebPrefix.matchAt(s, i)
                    if (m != null) {
                        var e = i
                        val breakers = " \t\r\n<>\"'`()[]{}|«»*~"
                        while (e < s.length && s[e] !in breakers) e++
                        while (e > i && s[e - 1] in ".,;:!?»*~_") e--
                        if (e <= i + m.value.length + 2) return@run null
                        val raw = s.substring(i, e)
                        val target = if (raw.startsWith("http", ignoreCase = true)) raw else "https://$raw"
                        return@run BareLink(raw, target)
                    }

                    val localMatch = LocalHostRegex.matchAt(s, i) ?: return@run null
                    val local = localMatch.value.trimEnd('.', ',', ';', ':', '!', '?', '*', '~', '_')
                    if (local.isBlank()) return@run null
                    BareLink(local, "http://$local")
                }
                if (link != null) {
                    val text = link.text
                    val target = link.target
                    val start = length
                    pushStyle(SpanStyle(color = ZColor.Accent, textDecoration = TextDecoration.Underline))
                    append(text); pop()
                    addStringAnnotation("md-url", target, start, length)
                    // The index advances by the matched text, not the target, because the target
                    // may carry an added scheme.
                    i += text.length
                } else { append(c); i++ }
            }
            else -> { append(c); i++ }
        }
    }
}

val BareWebPrefix = Regex("(?:https?://|www\\.)")
/**
 * Matches four dot-separated groups of one to three digits, or localhost, then a port of one to
 * five digits and an optional path up to whitespace.
 */
val LocalHostRegex = Regex("(?:(?:\\d{1,3}\\.){3}\\d{1,3}|localhost)(?::\\d{1,5})(?:/[^\\s]*)?")

fun inlineMarkdown(
    source: String,
    textColor: Color = ZColor.Text,
    codeColor: Color = Color(0xFF9FE8DA),
    codeBg: Color = Color(0xFF132435)
): AnnotatedString {
    val b = AnnotatedString.Builder()
    b.appendInline(source, textColor, codeColor, codeBg, depth = 0)
    return b.toAnnotatedString()
}

// ---------- block-level AST ----------

val HeadingRegex = Regex("^(#{1,6})\\s+(.+?)\\s*$")
/**
 * A divider is a whole line of three or more of the same '-', '*' or '_'.
 */
val DividerRegex = Regex("^(-{3,}|\\*{3,}|_{3,})$")
/**
 * Group 1 is a bullet or a number of up to three digits followed by '.' or ')'; group 2 is the
 * item text after the whitespace.
 */
val ListItemRegex = Regex("^([-*+]|\\d{1,3}[.)])\\s+(.+)$")

/**
 * The receiver buffers paragraph lines; whitespace-only content adds no block, and the buffer is
 * cleared either way so the next paragraph starts empty.
 */
fun kotlin.text.StringBuilder.flushParagraph(blocks: MutableList<MdBlock>) {
    val text = toString().trim()
    if (text.isNotEmpty()) blocks.add(MdBlock.Paragraph(inlineMarkdown(text)))
    clear()
}

/**
 * "| a | b |" becomes ["a", "b"]; a single outer pipe is stripped at each end, and an empty string
 * yields one empty cell.
 */
fun String.splitRow(): List<String> =
    trim().removePrefix("|").removeSuffix("|").split('|').map { it.trim() }

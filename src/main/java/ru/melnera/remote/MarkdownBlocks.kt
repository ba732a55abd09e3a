/*
 * Turns a chat message written in Markdown-like text into a list of MdBlock values, then lays each
 * block out as Compose UI. MarkdownMessage does the parsing once per distinct text inside
 * remember, flushing pending paragraph lines whenever a fence, heading, divider, quote, list or
 * table starts. It then renders the blocks in order through the per-kind composables below.
 * Paragraphs, headings, bullet items and quotes all end in TextBlock, and table cells end in
 * TableCell. Both pass link taps to the single onOpen callback that MarkdownMessage builds from
 * the current context.
 */
package ru.melnera.remote

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each item is indented by its level times 14dp, so levels 0..3 give 0, 14, 28 or 42dp. A marker
 * longer than one character, such as a numbered one, gets a 24dp column instead of 15dp so that
 * its text lines up.
 */
@Composable
fun BulletBlock(bullets: MdBlock.Bullets, base: Color, onOpen: (String) -> Unit) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        bullets.items.forEach { item ->
            Row(
                Modifier.fillMaxWidth().padding(start = (item.level * 14).dp, top = 1.dp, bottom = 1.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    item.marker,
                    color = ZColor.Accent.copy(alpha = 0.85f),
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.width(if (item.marker.length > 1) 24.dp else 15.dp),
                )
                // The weight makes the item text wrap within the width left after the marker
                // instead of pushing the row wider.
                Box(Modifier.weight(1f)) {
                    TextBlock(item.content, base, MaterialTheme.typography.bodyMedium, onOpen)
                }
            }
        }
    }
}

/**
 * Draws a header strip with the language label and a copy button above the code body. The code is
 * not wrapped; long lines scroll sideways inside the block.
 */
@Composable
fun CodeBlock(block: MdBlock.Code) {
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    val shape = RoundedCornerShape(10.dp)
    Column(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color(0xFF09131F))
            .border(1.dp, ZColor.LineSoft, shape),
    ) {
        Row(
            Modifier.fillMaxWidth().background(Color(0xFF0D1A28)).padding(start = 12.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A fence with no language falls back to a fixed label, and the label is lowercased in
            // both cases.
            Text(
                block.language.ifBlank { "код" }.lowercase(),
                color = ZColor.Faint,
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.weight(1f))
            Row(
                Modifier.clip(RoundedCornerShape(6.dp)).clickable {
                    // The raw code string goes to the clipboard, not styled text, and a short
                    // toast confirms the copy.
                    clipboard.setText(AnnotatedString(block.code))
                    Toast.makeText(context, "Код скопирован", Toast.LENGTH_SHORT).show()
                }.padding(horizontal = 8.dp, vertical = 7.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.ContentCopy, null, Modifier.size(13.dp), tint = ZColor.Muted)
                Spacer(Modifier.width(5.dp))
                Text("копировать", color = ZColor.Muted, style = MaterialTheme.typography.labelSmall)
            }
        }
        // The scroll is applied before the padding, so the padding scrolls together with the code.
        Box(
            Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 12.dp, vertical = 10.dp),
        ) {
            Text(
                block.code,
                color = Color(0xFFCFE7F2),
                style = MaterialTheme.typography.bodySmall.copy(
                    fontFamily = FontFamily.Monospace,
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                ),
            )
        }
    }
}

/**
 * Levels 1 to 3 each get their own bold style, and levels 4 to 6 share titleSmall. Only levels 1
 * and 2 use the full text colour; deeper levels use the softer one.
 */
@Composable
fun HeadingBlock(block: MdBlock.Heading, onOpen: (String) -> Unit) {
    val style = when (block.level) {
        1 -> MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold)
        2 -> MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
        3 -> MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
        else -> MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
    }
    TextBlock(block.content, if (block.level <= 2) ZColor.Text else ZColor.TextSoft, style, onOpen)
}

@Composable
fun MarkdownMessage(text: String, modifier: Modifier = Modifier, base: Color = ZColor.Text) {
    // Keyed on text, so recomposition reuses the parsed blocks and parsing runs again only when
    // the message changes.
    val blocks = remember(text) {
        val out = ArrayList<MdBlock>()
        // "\r\n" is replaced first so that a Windows line break becomes one line break rather than
        // two.
        val source = text.replace("\r\n", "\n").replace('\r', '\n').split('\n')
        var paragraph = StringBuilder()
        // Joins the pending lines, trims them and emits one paragraph. An empty builder emits
        // nothing, so calling this several times in a row is harmless.
        fun flushParagraph() {
            if (paragraph.isNotEmpty()) {
                out += MdBlock.Paragraph(inlineMarkdown(paragraph.toString().trim()))
                paragraph = StringBuilder()
            }
        }
        // The index is moved by hand because a block can consume any number of lines. Each branch
        // must either advance i or continue with i already moved past its lines.
        var i = 0
        while (i < source.size) {
            val raw = source[i]
            val line = raw.trimStart()
            if (line.startsWith("```") || line.startsWith("~~~")) {
                flushParagraph()
                // The closing fence has to be the same kind as the opening one, so "~~~" inside a
                // "```" block stays code.
                val fence = if (line.startsWith("```")) "```" else "~~~"
                // Any text after the fence marker is the language, cut to 24 characters.
                val language = line.removePrefix(fence).trim().take(24)
                val code = StringBuilder()
                i += 1
                var closed = false
                // If no closing fence is found, the block runs to the end of the text and is
                // marked not closed.
                while (i < source.size) {
                    if (source[i].trimStart().startsWith(fence)) {
                        closed = true
                        i += 1
                        break
                    }
                    // Raw lines are kept with their indentation. Only the fence lines are compared
                    // after trimStart.
                    code.appendLine(source[i])
                    i += 1
                }
                // appendLine leaves a trailing newline, which is removed here. Blank lines at the
                // end of the block are removed along with it.
                out += MdBlock.Code(language, code.toString().trimEnd('\n'), closed)
                continue
            }
            val heading = HeadingRegex.find(line)
            if (heading != null) {
                flushParagraph()
                // The level is the length of the first group, clamped to 1..6. A trailing run of
                // '#' and surrounding spaces is stripped from the heading text, so text ending in
                // " ##" loses that suffix.
                out += MdBlock.Heading(heading.groupValues[1].length.coerceIn(1, 6), inlineMarkdown(heading.groupValues[2].trim().replace(Regex("\\s*#+\\s*$"), "").trim()))
                i += 1
                continue
            }
            // A line only becomes a divider if it matches DividerRegex and is at least three
            // characters long after its leading whitespace is trimmed.
            if (DividerRegex.matches(line) && line.length >= 3) {
                flushParagraph()
                out += MdBlock.Divider
                i += 1
                continue
            }
            // Consecutive lines that start with '>' after indentation form one quote. Each loses
            // one '>' and at most one space, so ">> x" keeps "> x" as its text.
            if (line.startsWith(">")) {
                flushParagraph()
                val quoted = StringBuilder()
                while (i < source.size && source[i].trimStart().startsWith(">")) {
                    quoted.appendLine(source[i].trimStart().removePrefix(">").removePrefix(" "))
                    i += 1
                }
                out += MdBlock.Quote(inlineMarkdown(quoted.toString().trim()))
                continue
            }
            // Collects consecutive list items into a single Bullets block. Any non-blank line that
            // is not an item ends the list.
            if (ListItemRegex.matches(line)) {
                flushParagraph()
                val items = ArrayList<MdBlock.ListItem>()
                while (i < source.size) {
                    val item = source[i]
                    val trimmed = item.trimStart()
                    // A blank line is skipped; the list goes on only if another list item follows it.
                    if (trimmed.isEmpty()) {
                        i += 1
                        if (i < source.size && ListItemRegex.matches(source[i].trimStart())) {
                            continue
                        }
                        break
                    }
                    if (!ListItemRegex.matches(trimmed)) break
                    // Leading whitespace is measured with a tab counting as 4 and a space as 1.
                    // For example, a tab plus two spaces gives 6, which is level 3; ten spaces
                    // give 5, also clamped to 3.
                    val indent = item.takeWhile { it == ' ' || it == '\t' }.fold(0) { acc, c -> acc + if (c == '\t') 4 else 1 }
                    val m = ListItemRegex.find(trimmed) ?: break
                    items += MdBlock.ListItem((indent / 2).coerceIn(0, 3), m.groupValues[1], inlineMarkdown(m.groupValues[2].trim()))
                    i += 1
                }
                if (items.isNotEmpty()) out += MdBlock.Bullets(items)
                continue
            }
            // A table needs a header line framed by pipes, followed by a separator line made only
            // of '|', '-', ':' and spaces that contains at least one '-'. If no such separator
            // follows, the line falls through and is treated as paragraph text.
            if (line.startsWith("|") && line.endsWith("|") && line.count { it == '|' } >= 2) {
                val header = line.splitRow()
                val next = source.getOrNull(i + 1)?.trim()
                if (header.isNotEmpty() && next != null && next.contains('-') && next.all { it == '|' || it == '-' || it == ':' || it == ' ' }) {
                    val rows = ArrayList<List<AnnotatedString>>()
                    // Body rows start after the separator and continue until the first line not
                    // framed by pipes, which is then parsed normally.
                    var j = i + 2
                    while (j < source.size) {
                        val row = source[j].trim()
                        if (!row.startsWith("|") || !row.endsWith("|")) break
                        rows += row.splitRow().map { inlineMarkdown(it) }
                        j += 1
                    }
                    flushParagraph()
                    out += MdBlock.Table(header.map { inlineMarkdown(it) }, rows)
                    i = j
                    continue
                }
            }
            // A blank line closes the current paragraph. Other lines join it with a newline and
            // without their leading indentation.
            if (line.isEmpty()) {
                flushParagraph()
            } else {
                if (paragraph.isNotEmpty()) paragraph.append('\n')
                paragraph.append(line)
            }
            i += 1
        }
        flushParagraph()
        out
    }
    val context = LocalContext.current
    // http(s) links open in the in-app browser, other schemes outside the app.
    val onOpen: (String) -> Unit = remember(context) { MarkdownLinkHandler(context) }
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Every block except the last and except dividers is followed by a spacer: 6dp after a
        // heading and 9dp otherwise. Dividers already carry their own vertical padding.
        blocks.forEachIndexed { index, block ->
            val isHeading = block is MdBlock.Heading
            when (block) {
                is MdBlock.Heading -> HeadingBlock(block, onOpen)
                is MdBlock.Paragraph -> TextBlock(block.content, base, MaterialTheme.typography.bodyMedium, onOpen)
                is MdBlock.Code -> CodeBlock(block)
                is MdBlock.Bullets -> BulletBlock(block, base, onOpen)
                is MdBlock.Quote -> QuoteBlock(block, onOpen)
                is MdBlock.Table -> TableBlock(block, base, onOpen)
                MdBlock.Divider -> Box(Modifier.fillMaxWidth().padding(vertical = 6.dp).height(1.dp).background(ZColor.LineSoft))
            }
            if (index != blocks.lastIndex && block !is MdBlock.Divider) Spacer(Modifier.height(if (isHeading) 6.dp else 9.dp))
        }
    }
}

/**
 * The IntrinsicSize.Min height lets the 3dp accent bar fill exactly the height of the quoted text
 * beside it.
 */
@Composable
fun QuoteBlock(block: MdBlock.Quote, onOpen: (String) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .clip(RoundedCornerShape(8.dp))
            .background(ZColor.SurfaceHigh.copy(alpha = 0.45f)),
        verticalAlignment = Alignment.Top,
    ) {
        Box(Modifier.width(3.dp).fillMaxHeight().background(ZColor.Accent.copy(alpha = 0.5f)))
        Box(Modifier.padding(horizontal = 10.dp, vertical = 8.dp)) {
            TextBlock(block.content, ZColor.TextSoft, MaterialTheme.typography.bodySmall, onOpen)
        }
    }
}

/**
 * The column count is the larger of the header width and the longest row, and shorter rows are
 * padded with empty cells. For example, a 2-cell header with rows of 3 and 1 cells draws 3 columns
 * everywhere. A table with no cells at all draws nothing.
 */
@Composable
fun TableBlock(block: MdBlock.Table, base: Color, onOpen: (String) -> Unit) {
    val columnCount = maxOf(block.header.size, block.rows.maxOfOrNull { it.size } ?: 0)
    if (columnCount == 0) return
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).border(1.dp, ZColor.LineSoft, RoundedCornerShape(8.dp)),
    ) {
        Row(Modifier.background(ZColor.SurfaceHigh)) {
            repeat(columnCount) { index ->
                TableCell(block.header.getOrNull(index) ?: AnnotatedString(""), base, true, onOpen)
            }
        }
        block.rows.forEachIndexed { rowIndex, row ->
            Box(Modifier.fillMaxWidth().height(1.dp).background(ZColor.LineSoft))
            // Rows at odd indices get a faint tint, giving alternating row shading.
            Row(Modifier.background(if (rowIndex % 2 == 0) Color.Transparent else ZColor.SurfaceAlt.copy(alpha = 0.2f))) {
                repeat(columnCount) { index ->
                    TableCell(row.getOrNull(index) ?: AnnotatedString(""), base, false, onOpen)
                }
            }
        }
    }
}

/**
 * Each cell takes an equal share of the row width through weight. It uses plain Text when the
 * string has no "md-url" annotation and ClickableText only when there is one. Header cells are
 * bold and use the main text colour.
 */
@Composable
fun RowScope.TableCell(text: AnnotatedString, base: Color, header: Boolean, onOpen: (String) -> Unit) {
    val style = MaterialTheme.typography.labelMedium.copy(color = if (header) ZColor.Text else base, fontWeight = if (header) FontWeight.Bold else FontWeight.Normal)
    val modifier = Modifier.weight(1f).padding(horizontal = 8.dp, vertical = 6.dp)
    if (text.getStringAnnotations("md-url", 0, text.text.length).isEmpty()) {
        Text(text, style = style, modifier = modifier)
    } else {
        val click: (Int) -> Unit = remember(text, onOpen) { MdUrlClickHandler(text, onOpen) }
        ClickableText(text, style = style, modifier = modifier, onClick = click)
    }
}

/**
 * Empty content draws nothing. The given colour overrides whatever colour the style already
 * carries, and taps are resolved by MdUrlClickHandler, which is kept across recompositions for the
 * same text and callback.
 */
@Composable
fun TextBlock(text: AnnotatedString, color: Color, style: TextStyle, onOpen: (String) -> Unit) {
    if (text.text.isEmpty()) return
    val click: (Int) -> Unit = remember(text, onOpen) { MdUrlClickHandler(text, onOpen) }
    ClickableText(text, style = style.copy(color = color), onClick = click)
}

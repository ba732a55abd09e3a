package ru.melnera.remote

import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Заголовок превью — имя файла в одну строку.
 */
@Composable
fun FilePreviewTitle(current: FilePreview) {
    Text(
        current.name,
        color = ZColor.Text,
        maxLines = 1,
        style = MaterialTheme.typography.titleSmall
    )
}

/**
 * Тело превью: картинка по ширине или текст моноширинным шрифтом
 * с прокруткой по вертикали и горизонтали; высота не больше 420dp.
 */
@Composable
fun FilePreviewBody(current: FilePreview) {
    // The 420dp cap bounds the box, so long text scrolls inside it instead of growing the preview
    // without limit.
    Box(Modifier.fillMaxWidth().heightIn(max = 420.dp)) {
        // An image wins over text when both are set.
        if (current.image != null) {
            Image(
                bitmap = current.image.asImageBitmap(),
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxWidth()
            )
        } else {
            // Horizontal scrolling gives the text unbounded width, so long lines stay unwrapped
            // and scroll sideways.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .horizontalScroll(rememberScrollState())
            ) {
                Text(
                    current.text ?: "",
                    color = ZColor.TextSoft,
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp)
                )
            }
        }
    }
}

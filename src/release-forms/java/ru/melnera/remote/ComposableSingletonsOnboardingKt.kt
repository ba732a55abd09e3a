/*
 * Builds one shared composable lambda that draws a single page inside an AnimatedContent, using
 * the page number the scope passes in. It picks an entry from pages and lays out three parts in a
 * horizontally centred column: an accent-tinted icon tile, a bold title and a muted body. The
 * lambda is created once when the object loads and is wrapped by composableLambdaInstance. Callers
 * read it through the static lambda_1 field, so they all reuse the same instance.
 */
package ru.melnera.remote

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

object `ComposableSingletons$OnboardingKt` {
  @JvmField
  val lambda_1: ComposableLambda = run {
    // The page number is clamped before indexing, so with three pages a value of 5 shows pages[2]
    // and -1 shows pages[0].
    val content: @Composable AnimatedContentScope.(Int) -> Unit = { page ->
      val pg = pages[page.coerceIn(0, pages.lastIndex)]
      Column(
          modifier = Modifier,
          horizontalAlignment = Alignment.CenterHorizontally
      ) {
          // The fill fades from the accent at 22% alpha to transparent. Fill and border use the
          // same 36dp corner shape, so their edges line up.
          Box(
              modifier = Modifier
                  .size(132.dp)
                  .background(
                      brush = Brush.radialGradient(listOf(pg.accent.copy(alpha = 0.22f), Color.Transparent)),
                      shape = RoundedCornerShape(36.dp)
                  )
                  .border(1.dp, pg.accent.copy(alpha = 0.35f), RoundedCornerShape(36.dp)),
              contentAlignment = Alignment.Center
          ) {
              Icon(pg.icon, null, tint = pg.accent, modifier = Modifier.size(56.dp))
          }
          Text(pg.title, color = ZColor.Text, fontWeight = FontWeight.Bold,
              style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center,
              modifier = Modifier.padding(top = 28.dp))
          // The 8dp side padding makes the body slightly narrower than the title above it.
          Text(pg.body, color = ZColor.Muted, style = MaterialTheme.typography.bodyMedium,
              textAlign = TextAlign.Center,
              modifier = Modifier.padding(start = 8.dp, top = 12.dp, end = 8.dp))
      }
    }
    composableLambdaInstance(-1619030715, false, content)
  }
}

/*
 * Supplies the app's shared Compose pieces: a dark Material theme built from ZColor, the gradient
 * backdrop, cards, buttons, text fields, toggles, status chips and the top bar, plus a toast
 * helper and the update strip's font and tokens. Every composable here is stateless: it draws what
 * its parameters say and reports taps through the lambdas it is given, so callers hold all state.
 * ZRemoteTheme should wrap the rest, because they read MaterialTheme typography and the content
 * colour it provides.
 */
package ru.melnera.remote

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.BugReport
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The app's dark theme, built from [ZColor]. */
@Composable
fun ZRemoteTheme(content: @Composable () -> Unit) {
    // Only the listed roles are set. Every other role keeps darkColorScheme's default, so a
    // component that reads, for example, tertiary gets the library's colour rather than a ZColor.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = ZColor.Accent,
            onPrimary = ZColor.Ink,
            secondary = ZColor.Sky,
            background = ZColor.Canvas,
            onBackground = ZColor.Text,
            surface = ZColor.Surface,
            onSurface = ZColor.Text,
            surfaceVariant = ZColor.SurfaceAlt,
            onSurfaceVariant = ZColor.TextSoft,
            outline = ZColor.Line,
            error = ZColor.Danger,
        ),
    ) {
        // Overrides the content colour inside MaterialTheme, so an Icon or Text with no colour of
        // its own draws in ZColor.Text.
        CompositionLocalProvider(LocalContentColor provides ZColor.Text, content = content)
    }
}

/** Full-screen backdrop of every section: a dark vertical gradient. */
@Composable
fun ZBackground(content: @Composable BoxScope.() -> Unit) {
    // The gradient runs from Deep at the top to Canvas at the bottom across the whole screen.
    // Content gets BoxScope, so children can align themselves within it.
    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(ZColor.Deep, ZColor.Canvas))),
        content = content,
    )
}

/** A large round badge with [icon] in the [accent] colour. */
@Composable
fun ZHeroIcon(icon: ImageVector, accent: Color, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so it applies before the fixed 96 dp circle. The fill is
    // the accent at 14% alpha, behind the icon at full strength.
    Box(
        modifier
            .size(96.dp)
            .background(accent.copy(alpha = 0.14f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(44.dp))
    }
}

/** The main action button: accent fill, optional leading icon, a spinner while [loading]. */
@Composable
fun ZPrimaryButton(
    text: String,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    loading: Boolean = false,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The button is disabled whenever loading is true, even if enabled is true, so onClick cannot
    // fire again while the first action runs. It always fills the width and is 52 dp tall.
    Button(
        onClick = onClick,
        enabled = enabled && !loading,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = ZColor.Accent,
            contentColor = ZColor.Ink,
            disabledContainerColor = ZColor.SurfaceHigh,
            disabledContentColor = ZColor.Muted,
        ),
        modifier = modifier.fillMaxWidth().height(52.dp),
    ) {
        // The spinner takes the leading slot. When both loading and icon are given, only the
        // spinner shows, and the label stays so the button keeps its text.
        if (loading) {
            CircularProgressIndicator(Modifier.size(18.dp), color = ZColor.Ink, strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
        } else if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(10.dp))
        }
        Text(text, fontWeight = FontWeight.SemiBold)
    }
}

/** The app's mark: a solid accent tile with a "Z" on it, [size] dp wide. */
@Composable
fun ZLogo(size: Int) {
    // Corner radius and letter size scale with size through integer division. ZLogo(40) gives a 10
    // dp radius and a 20 sp Z; ZLogo(30) gives a 7 dp radius and a 15 sp Z.
    Box(
        Modifier.size(size.dp).background(ZColor.Accent, RoundedCornerShape((size / 4).dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text("Z", color = ZColor.Ink, fontSize = (size / 2).sp, fontWeight = FontWeight.Bold)
    }
}

/** A surface card with a thin border; [content] is a column inside [padding]. */
@Composable
fun ZCard(
    modifier: Modifier = Modifier,
    padding: Dp = 18.dp,
    radius: Dp = 16.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // One shape serves both background and border, so the border follows the same corners. Padding
    // comes last, so it insets the content and not the border.
    val shape = RoundedCornerShape(radius)
    Column(
        modifier.fillMaxWidth().background(ZColor.Surface, shape).border(1.dp, ZColor.LineSoft, shape).padding(padding),
        content = content,
    )
}

/** A centred spinner with an optional caption, for a screen that waits for its first data. */
@Composable
fun ZLoading(text: String?) {
    // Fills the whole space and centres the spinner on both axes; with a null text, only the
    // spinner shows.
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(color = ZColor.Accent)
        if (text != null) Text(text, color = ZColor.Muted, modifier = Modifier.padding(top = 12.dp))
    }
}

/** Small upper-case caption above a group of controls. */
@Composable
fun ZSectionLabel(text: String) {
    // uppercase() is locale-invariant, so the caption reads the same under every device locale,
    // and Cyrillic text is upper-cased as well.
    Text(text.uppercase(), color = ZColor.Muted, style = MaterialTheme.typography.labelSmall, letterSpacing = 1.sp)
}

/** A label and its value on one line; [valueColor] tints the value. */
@Composable
fun ZKeyValue(key: String, value: String, valueColor: Color? = null) {
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
        // The key column is a fixed 110 dp wide, so the values of stacked rows line up. A null
        // valueColor falls back to ZColor.Text.
        Text(key, color = ZColor.Muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.width(110.dp))
        Text(value, color = valueColor ?: ZColor.Text, style = MaterialTheme.typography.bodySmall)
    }
}

/** A tool's button: its icon over a short label, in a framed tile. */
@Composable
fun ToolAction(icon: ImageVector, label: String, modifier: Modifier, onClick: () -> Unit) {
    val shape = RoundedCornerShape(12.dp)
    // Background and border come before clickable, and padding after it, so the ripple and the
    // touch area cover the whole tile, including its 12 dp vertical padding.
    Column(
        modifier.background(ZColor.Deep, shape).border(1.dp, ZColor.LineSoft, shape).clickable(onClick = onClick).padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, null, tint = ZColor.Accent, modifier = Modifier.size(20.dp))
        Text(label, color = ZColor.Text, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 6.dp))
    }
}

/** A short toast. */
fun toast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

/** An outlined text field in the app's colours; [numeric] brings the number keyboard. */
@Composable
fun ZTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String? = null,
    monospace: Boolean = false,
    numeric: Boolean = false,
    modifier: Modifier = Modifier,
    singleLine: Boolean = true,
) {
    // A placeholder composable is built only for a non-null placeholder, so null leaves the slot
    // empty. numeric only picks the keyboard type and does not filter what is typed.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it, color = ZColor.Faint) } },
        singleLine = singleLine,
        textStyle = MaterialTheme.typography.bodyMedium.copy(
            color = ZColor.Text,
            fontFamily = if (monospace) FontFamily.Monospace else FontFamily.Default,
        ),
        keyboardOptions = KeyboardOptions(keyboardType = if (numeric) KeyboardType.Number else KeyboardType.Text),
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = ZColor.Accent,
            unfocusedBorderColor = ZColor.Line,
            focusedLabelColor = ZColor.Accent,
            unfocusedLabelColor = ZColor.Muted,
            cursorColor = ZColor.Accent,
        ),
        modifier = modifier,
    )
}

/** The monospace face of the update strip. */
val GeistMono = FontFamily(Font(R.font.geist_mono))

/** Design tokens of the update strip: the body text style and the secondary text colour. */
@Suppress("ClassName")
object tokens {
    // Sets a 14 sp body size with a 20 sp line height; the nested objects give call sites the
    // paths tokens.typo.body and tokens.palette.textSecondary.
    object typo { val body = TextStyle(fontSize = 14.sp, lineHeight = 20.sp) }
    object palette { val textSecondary = ZColor.TextSoft }
}

/** A round on/off control of [size]; while [loading] it spins instead. */
@Composable
fun ZToggle(on: Boolean, loading: Boolean, onToggle: () -> Unit, disabled: Boolean = false, size: Dp = 28.dp) {
    // Both branches fill a box of the same size, so switching to loading does not shift the
    // layout.
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        if (loading) {
            CircularProgressIndicator(Modifier.size(size), color = ZColor.Accent, strokeWidth = 2.dp)
        } else {
            // Only on versus off changes the colour. disabled only stops taps, so a disabled
            // toggle looks the same as an enabled one.
            Box(
                Modifier.size(size).background(if (on) ZColor.Accent else ZColor.Line, CircleShape)
                    .clickable(enabled = !disabled, onClick = onToggle),
            )
        }
    }
}

/** The app bar's update button: accent when a new version is waiting. */
@Composable
fun UpdateIconButton(updateAvailable: Boolean, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(Icons.Rounded.SystemUpdate, "Обновление", tint = if (updateAvailable) ZColor.Accent else ZColor.Faint)
    }
}

/**
 * The top bar: back (off the home screen), title with a status dot and subtitle, the update mark,
 * the errors mark (when the log holds an error) and settings.
 */
@Composable
fun ZAppBar(
    title: String,
    subtitle: String?,
    status: Color,
    showBack: Boolean,
    hasUpdate: Boolean,
    hasError: Boolean,
    onBackClick: () -> Unit,
    onUpdateClick: () -> Unit,
    onErrorsClick: () -> Unit,
    onSettingsClick: () -> Unit,
) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // Off the home screen a back button shows; otherwise a 12 dp spacer keeps the status dot
        // away from the edge.
        if (showBack) {
            IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Назад", tint = ZColor.Text) }
        } else {
            Spacer(Modifier.width(12.dp))
        }
        // The title column takes weight 1, so it absorbs the leftover width and keeps the trailing
        // icons at the end.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(8.dp).background(status, CircleShape))
                Spacer(Modifier.width(8.dp))
                Text(title, color = ZColor.Text, style = MaterialTheme.typography.titleMedium, maxLines = 1)
            }
            // A null, empty or blank subtitle drops the second line. A long subtitle is cut to one
            // line ending in an ellipsis.
            if (!subtitle.isNullOrBlank()) {
                Text(subtitle, color = ZColor.Muted, style = MaterialTheme.typography.labelSmall, maxLines = 1,
                    overflow = TextOverflow.Ellipsis)
            }
        }
        // ZAppBar passes true here, so the update icon is always accent-tinted when it shows; with
        // no update, it is left out rather than drawn faint.
        if (hasUpdate) UpdateIconButton(true, onUpdateClick)
        if (hasError) {
            IconButton(onClick = onErrorsClick) { Icon(Icons.Rounded.BugReport, "Журнал ошибок", tint = ZColor.Warning) }
        }
        IconButton(onClick = onSettingsClick) { Icon(Icons.Rounded.Settings, "Настройки", tint = ZColor.Muted) }
    }
}

/**
 * A rounded status chip: a dot in [color], the text, and an optional [trailing] part after a thin
 * divider; tappable when [onClick] is given.
 */
@Composable
fun ZStatusPill(text: String, color: Color, trailing: String?, onClick: (() -> Unit)?, modifier: Modifier?) {
    // A null modifier starts from a plain Modifier. RoundedCornerShape(50) means 50 percent, which
    // gives fully round ends at any height. The clickable is added only when onClick is given,
    // after the background and before the padding, so the whole chip takes taps.
    Row(
        (modifier ?: Modifier)
            .background(ZColor.Deep.copy(alpha = 0.78f), RoundedCornerShape(50))
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 11.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(7.dp).background(color, CircleShape))
        Text(text, Modifier.padding(start = 7.dp), color = ZColor.Text, style = MaterialTheme.typography.labelSmall, maxLines = 1)
        if (trailing != null) {
            // A 1 by 10 dp rule at 25% alpha, with 7 dp on each side, sets off the trailing text.
            // Without trailing, neither the rule nor the text is drawn.
            Box(Modifier.padding(horizontal = 7.dp).size(1.dp, 10.dp).background(ZColor.Text.copy(alpha = 0.25f)))
            Text(trailing, color = ZColor.TextSoft, style = MaterialTheme.typography.labelSmall, maxLines = 1)
        }
    }
}

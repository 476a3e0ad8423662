/*
 * Shared building blocks every screen draws with: panels and cards, buttons, form fields, date
 * fields, dropdowns, dialogs, headers, loading, empty and error states, small entrance animations
 * and the bounce-on-press click. Colours come from Theme.kt and the MaterialTheme scheme, so each
 * piece reads well in light and dark.
 */
package com.pelvabex.app

import android.app.DatePickerDialog
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.time.LocalDate

// ── Click ──

/** Shrinks a little while pressed, then clicks. No ripple; the bounce is the feedback. */
fun Modifier.bounceClick(onClick: () -> Unit): Modifier = composed {
    // composed gives each use site its own remembered interaction source and animation, so two
    // bouncing buttons never share press state. The same source is handed to clickable below,
    // which is how the pressed flag sees this element's touches.
    val src = remember { MutableInteractionSource() }
    val pressed by src.collectIsPressedAsState()
    // While pressed the target is 0.94, so a 100dp button is drawn at 94dp, and on release it
    // animates back to 1. Because graphicsLayer only changes drawing, neighbouring layout never
    // shifts during the bounce.
    val sc by animateFloatAsState(if (pressed) 0.94f else 1f, label = "bounce")
    // The null indication is what removes the ripple. The scale layer comes before clickable in
    // the chain, so the click area belongs to the element this modifier is applied to.
    graphicsLayer { scaleX = sc; scaleY = sc }.clickable(src, null, onClick = onClick)
}

// ── Surfaces ──

/**
 * Rounded surface with a hairline border. A tint washes the surface with that colour, or fills it
 * when solidColor is set. The content brings its own padding.
 */
@Composable
fun Panel(
    modifier: Modifier = Modifier,
    tint: Color? = null,
    solidColor: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    val cs = MaterialTheme.colorScheme
    // There are three cases. No tint gives the plain surface. solidColor paints the tint as it is.
    // Otherwise the tint at 10% alpha is composited over the surface, giving an opaque pale shade,
    // for example emerald over white in light mode. solidColor has no effect when tint is null.
    val bg = when {
        tint == null -> cs.surface
        solidColor -> tint
        else -> tint.copy(alpha = 0.10f).compositeOver(cs.surface)
    }
    // The same shape is used for clip, background and border, so all three share the 22dp corners.
    val shape = RoundedCornerShape(22.dp)
    // The border uses the tint at 35% alpha when a tint is set, and outlineVariant otherwise. clip
    // comes before background so the fill stops at the rounded corners.
    Column(
        modifier.clip(shape).background(bg)
            .border(1.dp, tint?.copy(alpha = 0.35f) ?: cs.outlineVariant, shape),
        content = content
    )
}

/** A padded Panel, for list rows. */
@Composable
fun AppCard(modifier: Modifier = Modifier.fillMaxWidth(), content: @Composable ColumnScope.() -> Unit) {
    // Panel adds no padding of its own, so this inner Column supplies the 14dp and passes the
    // caller's content through unchanged.
    Panel(modifier) { Column(Modifier.padding(14.dp), content = content) }
}

/**
 * Panel with a title row that opens and closes the body. With grad the card is drawn on that
 * gradient with white text, otherwise on the surface.
 */
@Composable
fun CollapseCard(
    title: String,
    sub: String? = null,
    grad: Brush? = null,
    open: Boolean,
    onToggle: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    val shape = RoundedCornerShape(24.dp)
    // Text and icon use one foreground colour: white on a gradient, where theme text could be
    // unreadable, and onSurface on the plain surface.
    val fg = if (grad != null) Color.White else MaterialTheme.colorScheme.onSurface
    val base = Modifier.fillMaxWidth().clip(shape)
    // Only the surface variant gets a border. A gradient card has none, since its edge already
    // shows against the page.
    Column(
        if (grad != null) base.background(grad)
        else base.background(MaterialTheme.colorScheme.surface).border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
    ) {
        // clickable is placed before padding, so the whole padded title row, including its 16dp
        // margin, answers the tap.
        Row(Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the title column take the remaining width and keeps the chevron
            // pinned at the right edge.
            Column(Modifier.weight(1f)) {
                Text(title, color = fg, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
                if (sub != null) Text(sub, color = fg.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
            }
            // The content description follows the action the tap will perform, not the current
            // state.
            Icon(if (open) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore, if (open) "Collapse" else "Expand", tint = fg)
        }
        // The body has no top padding because the title row above already ends with 16dp. Closing
        // animates the body away instead of removing it abruptly.
        AnimatedVisibility(open) {
            Column(Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
        }
    }
}

/** Soft moving light blobs, drawn over a brand-coloured header. */
@Composable
fun Aurora(modifier: Modifier = Modifier) {
    val tr = rememberInfiniteTransition("aurora")
    // t runs from 0 to 1 in 6000ms and then back with Reverse, so one full back-and-forth lasts 12
    // seconds.
    val t by tr.animateFloat(0f, 1f, infiniteRepeatable(tween(6000, easing = FastOutSlowInEasing), androidx.compose.animation.core.RepeatMode.Reverse), label = "t")
    Canvas(modifier) {
        val w = size.width; val h = size.height
        // Each blob is a radial gradient from white at alpha a down to transparent at radius r,
        // drawn as a circle of that same radius, so its rim is fully transparent and no hard edge
        // shows.
        fun blob(x: Float, y: Float, r: Float, a: Float) = drawCircle(
            Brush.radialGradient(listOf(Color.White.copy(alpha = a), Color.Transparent), Offset(x, y), r), r, Offset(x, y)
        )
        // The first blob drifts right from 0.15w to 0.35w near the top. With w = 400 its radius is
        // 180.
        blob(w * (0.15f + 0.2f * t), h * 0.2f, w * 0.45f, 0.22f)
        // The second blob drifts left from 0.9w to 0.65w near the bottom, moving against the
        // first.
        blob(w * (0.9f - 0.25f * t), h * 0.85f, w * 0.5f, 0.16f)
        // The third blob stays at 0.6w and moves down from 0.1h to 0.4h, so the three never move
        // in step.
        blob(w * 0.6f, h * (0.1f + 0.3f * t), w * 0.3f, 0.12f)
    }
}

// ── Buttons ──

/** Full-width primary button; shows a spinner and ignores taps while loading. */
@Composable
fun BigButton(text: String, loading: Boolean = false, onClick: () -> Unit) {
    // enabled = !loading stops onClick from firing twice while a request is still running.
    Button(
        onClick = onClick, enabled = !loading,
        modifier = Modifier.fillMaxWidth().height(54.dp),
        shape = RoundedCornerShape(16.dp)
    ) {
        // The spinner is tinted onPrimary so it shows against the button's primary fill.
        if (loading) CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.5.dp, color = MaterialTheme.colorScheme.onPrimary)
        else Text(text, fontWeight = FontWeight.Bold)
    }
}

/**
 * A primary button that takes its size from the caller's modifier, unlike BigButton, which is
 * fixed at full width and 54dp.
 */
@Composable
fun AppButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(14.dp)) { Text(text, fontWeight = FontWeight.Bold) }
}

/** Brand-gradient pill with an icon and a label, for the add button over a list. */
@Composable
fun GradientFab(text: String, icon: ImageVector, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Order matters here. clip makes the gradient a pill, bounceClick sits outside the padding so
    // the whole pill bounces and takes taps, and the padding then insets the label. brand reads
    // the current accent on each recomposition.
    Row(
        modifier.clip(CircleShape).background(brand).bounceClick(onClick).padding(horizontal = 20.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, tint = Color.White)
        Spacer(Modifier.width(8.dp))
        Text(text, color = Color.White, fontWeight = FontWeight.Bold)
    }
}

/** Round surface button holding one icon. */
@Composable
fun CircleIconButton(icon: ImageVector, onClick: () -> Unit, desc: String? = null) {
    // The icon takes desc as its content description, so a null desc leaves the icon unlabelled
    // for accessibility services.
    Box(
        Modifier.size(46.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surface)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, CircleShape).bounceClick(onClick),
        contentAlignment = Alignment.Center
    ) { Icon(icon, desc) }
}

/** Square with rounded corners on a two-colour gradient, holding a white icon. */
@Composable
fun GradientIcon(icon: ImageVector, c1: Color, c2: Color, size: Dp = 48.dp) {
    // Corners and icon both scale with size. At the default 48dp the corner radius is 15.36dp and
    // the icon is 24dp.
    Box(Modifier.size(size).clip(RoundedCornerShape(size * 0.32f)).background(grad(c1, c2)), contentAlignment = Alignment.Center) {
        Icon(icon, null, tint = Color.White, modifier = Modifier.size(size * 0.5f))
    }
}

// ── Chips and badges ──

/** Selectable chip with a text label. */
@Composable
fun FilterChip(selected: Boolean, onClick: () -> Unit, label: String) {
    // The fully qualified name selects Material's FilterChip rather than this wrapper of the same
    // name.
    androidx.compose.material3.FilterChip(selected = selected, onClick = onClick, label = { Text(label) }, shape = RoundedCornerShape(12.dp))
}

/** Small pill in a soft shade of color. */
@Composable
fun Badge(text: String, color: Color) {
    // The text uses the full colour and the pill uses the same colour at 14% alpha, so one colour
    // argument styles both. maxLines = 1 keeps the badge on one line.
    Text(
        text, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1,
        modifier = Modifier.clip(CircleShape).background(color.copy(alpha = 0.14f)).padding(horizontal = 10.dp, vertical = 4.dp)
    )
}

// ── Text ──

@Composable
fun SectionTitle(text: String) {
    // The muted onSurfaceVariant colour keeps section titles below body text in prominence in both
    // modes.
    Text(text, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 4.dp))
}

/** Section label with an optional text action at the end. */
@Composable
fun Label(text: String, action: String? = null, onAction: () -> Unit = {}) {
    // The weighted caption fills the row, which pushes the optional action button to the far end.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(text, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
        // onAction defaults to a no-op, but it is only wired up when an action label is given.
        if (action != null) TextButton(onClick = onAction) { Text(action) }
    }
}

/** Page title with a subtitle and actions on the right. */
@Composable
fun Header(title: String, sub: String, actions: @Composable RowScope.() -> Unit = {}) {
    // The actions lambda runs in RowScope after the weighted column, so its items sit at the right
    // of the title.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
            Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        actions()
    }
}

/** Page title beside a brand icon. */
@Composable
fun ScreenHeader(title: String, sub: String, icon: ImageVector) {
    // The icon's gradient runs from the accent's first to its third colour, read when this header
    // composes.
    val a = currentAccent()
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        GradientIcon(icon, a.a, a.c, 48.dp)
        Column(Modifier.padding(start = 12.dp)) {
            Text(title, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
            Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Gradient banner with an icon, title and subtitle, and optional content below. */
@Composable
fun Hero(title: String, sub: String, icon: ImageVector, c1: Color, c2: Color, content: @Composable ColumnScope.() -> Unit = {}) {
    // clip comes before background so the gradient takes the 28dp corners. Padding comes last, so
    // it insets the content rather than the banner.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(28.dp)).background(grad(c1, c2)).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // White at 20% over the gradient gives a lighter square behind the icon, whatever the
            // two gradient colours are.
            Box(Modifier.size(46.dp).clip(RoundedCornerShape(15.dp)).background(Color.White.copy(alpha = 0.2f)), contentAlignment = Alignment.Center) {
                Icon(icon, null, tint = Color.White)
            }
            Column(Modifier.padding(start = 12.dp)) {
                Text(title, color = Color.White, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
                Text(sub, color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.bodySmall)
            }
        }
        // The extra content sits inside the same padded column, 14dp below the title row, for
        // example a row of Kpi tiles.
        content()
    }
}

/** White tile with a coloured number and a caption, for a row of figures on a Hero. */
@Composable
fun Kpi(label: String, value: String, modifier: Modifier = Modifier, color: Color = Brand) {
    // The tile is near-white in both modes because it sits on a Hero gradient, which is why the
    // caption uses the fixed Slate600 rather than a theme colour.
    Column(modifier.clip(RoundedCornerShape(16.dp)).background(Color.White.copy(alpha = 0.94f)).padding(horizontal = 12.dp, vertical = 10.dp)) {
        // The color default is Brand, evaluated at each call, so it follows Prefs.accent.
        Text(value, color = color, fontWeight = FontWeight.Black, fontSize = 20.sp, maxLines = 1)
        Text(label, color = Slate600, fontSize = 11.sp, maxLines = 1)
    }
}

/** Label, icon and value (or custom content) in one row of a detail panel. */
@Composable
fun InfoRow(icon: ImageVector, label: String, value: String = "", content: (@Composable () -> Unit)? = null) {
    Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        // The icon square uses primary at 12% alpha behind a primary icon. The scheme's primary is
        // lightened in dark mode.
        Box(Modifier.size(36.dp).clip(RoundedCornerShape(11.dp)).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
            Icon(icon, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(18.dp))
        }
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            // When content is given, value is ignored entirely.
            if (content != null) content() else Text(value, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** Counts from zero up to value, with a prefix such as "₹"; whole targets count in whole steps. */
@Composable
fun CountUp(value: Double, prefix: String = "", style: TextStyle = LocalTextStyle.current) {
    // The Animatable is remembered once, so it starts at 0 only on first composition. A later
    // value animates from whatever is shown at that moment toward the new target, not from zero.
    val v = remember { Animatable(0f) }
    // LaunchedEffect is keyed on value, so a new value cancels the running animation and starts
    // another 900ms tween.
    LaunchedEffect(value) { v.animateTo(value.toFloat(), tween(900, easing = FastOutSlowInEasing)) }
    // For a whole target such as 1250.0, each frame is truncated, so 637.4 is shown as 637.0. For
    // a target such as 12.5 the fractional frame values pass through unchanged.
    val n = if (value % 1.0 == 0.0) v.value.toInt().toDouble() else v.value.toDouble()
    Text(prefix + fmtNum(n), style = style, fontWeight = FontWeight.ExtraBold, maxLines = 1)
}

// ── Fields ──

/** Outlined field colours shared by every form. */
@Composable
fun fieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedBorderColor = MaterialTheme.colorScheme.primary,
    unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
    focusedContainerColor = MaterialTheme.colorScheme.surface,
    unfocusedContainerColor = MaterialTheme.colorScheme.surface
)

/** Text field with a leading icon; a password field hides its text until the eye is tapped. */
@Composable
fun AppField(value: String, onChange: (String) -> Unit, label: String, icon: ImageVector, isPassword: Boolean = false) {
    // The reveal flag is remembered per field and starts false, so a password field always opens
    // masked.
    val show = remember { mutableStateOf(false) }
    // The masking transformation only changes what is drawn; onChange still receives the real
    // text. The eye button exists only when isPassword is true.
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(),
        label = { Text(label) }, leadingIcon = { Icon(icon, null) },
        trailingIcon = if (isPassword) ({ IconButton(onClick = AppFieldTrailToggle(show)) { AppFieldTrailIcon(show) } }) else null,
        visualTransformation = if (isPassword && !show.value) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (isPassword) KeyboardType.Password else KeyboardType.Text),
        singleLine = true, shape = RoundedCornerShape(18.dp), colors = fieldColors()
    )
}

/** Caption above a field, with a star when required. */
@Composable
fun LabeledField(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    placeholder: String = "",
    icon: ImageVector? = null,
    leadingText: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    required: Boolean = false,
    minLines: Int = 1
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The star is appended only to the displayed caption; the field itself does not check that
        // a value was entered.
        Text(if (required) "$label *" else label, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
        OutlinedTextField(
            value, onChange, Modifier.fillMaxWidth(),
            placeholder = { Text(placeholder) },
            leadingIcon = when {
                // When both icon and leadingText are given, the icon wins and leadingText is
                // ignored.
                icon != null -> ({ Icon(icon, null) })
                // leadingText supports short text prefixes, such as a currency symbol.
                leadingText != null -> ({ Text(leadingText, fontWeight = FontWeight.Bold) })
                else -> null
            },
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = minLines == 1, minLines = minLines,
            shape = RoundedCornerShape(16.dp), colors = fieldColors()
        )
    }
}

/** Rounded search box with a clear button. */
@Composable
fun Search(value: String, onChange: (String) -> Unit, placeholder: String) {
    // The clear button appears only while text is present. It reports an empty string through the
    // same onChange, so the caller's state clears as well.
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(),
        placeholder = { Text(placeholder) },
        leadingIcon = { Icon(Icons.Rounded.Search, null) },
        trailingIcon = if (value.isNotEmpty()) ({ IconButton(onClick = { onChange("") }) { Icon(Icons.Rounded.Close, "Clear") } }) else null,
        singleLine = true, shape = RoundedCornerShape(50), colors = fieldColors()
    )
}

/**
 * Date as yyyy-MM-dd text: it can be typed, or picked from the calendar button. An unreadable
 * value opens the picker on today.
 */
@Composable
fun DateField(label: String, value: String, onChange: (String) -> Unit, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    // Typed text goes straight to onChange without checking; only picker results are guaranteed to
    // be in ISO form.
    OutlinedTextField(
        value, onChange, modifier,
        label = { Text(label) },
        placeholder = { Text("YYYY-MM-DD") },
        trailingIcon = {
            IconButton(onClick = {
                val d = parseD(value) ?: LocalDate.now()
                DatePickerDialog(ctx, { _, y, m, day -> onChange(LocalDate.of(y, m + 1, day).toString()) },
                    d.year, d.monthValue - 1, d.dayOfMonth).show()
            }) { Icon(Icons.Rounded.CalendarMonth, "Pick date") }
        },
        singleLine = true, shape = RoundedCornerShape(18.dp), colors = fieldColors()
    )
}

/** From and To dates side by side under a caption, with Clear once either is set. */
@Composable
fun DateRangeField(label: String, from: String, to: String, onFrom: (String) -> Unit, onTo: (String) -> Unit, modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(1f))
            // Clear empties both ends with two separate callbacks, From first and then To. It only
            // appears when at least one end is non-blank.
            if (from.isNotBlank() || to.isNotBlank()) TextButton(onClick = { onFrom(""); onTo("") }) { Text("Clear") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Equal weights split the row into two halves of the same width, whatever the dates
            // contain.
            DateField("From", from, onFrom, Modifier.weight(1f))
            DateField("To", to, onTo, Modifier.weight(1f))
        }
    }
}

/** Read-only field that opens a menu of options. */
@Composable
fun Dropdown(label: String, value: String, options: List<String>, onChange: (String) -> Unit, modifier: Modifier = Modifier) {
    // The open flag is local to this dropdown; the selected value itself is owned by the caller.
    var open by remember { mutableStateOf(false) }
    Box(modifier) {
        // The empty onValueChange means typing can never alter the value; only a menu choice
        // changes it.
        OutlinedTextField(
            value, {}, Modifier.fillMaxWidth(), readOnly = true,
            label = { Text(label) },
            trailingIcon = { Icon(Icons.Rounded.KeyboardArrowDown, null) },
            singleLine = true, shape = RoundedCornerShape(18.dp), colors = fieldColors()
        )
        // The read-only field swallows taps, so a clear box on top opens the menu.
        Box(Modifier.matchParentSize().clip(RoundedCornerShape(18.dp)).clickable { open = true })
        // DropdownMenu anchors to the enclosing Box, so the menu opens at the field. Dismissing
        // closes it without calling onChange.
        DropdownMenu(open, { open = false }) {
            // Picking an item closes the menu first and then reports the choice. Re-picking the
            // current option still calls onChange.
            options.forEach { o -> DropdownMenuItem(text = { Text(o) }, onClick = { open = false; onChange(o) }) }
        }
    }
}

/** Compact pill showing the selected option; tapping it lists the others. */
@Composable
fun PillDropdown(
    selected: String,
    options: List<String>,
    onSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
    background: Color = MaterialTheme.colorScheme.primary.copy(alpha = 0.08f),
    contentColor: Color = MaterialTheme.colorScheme.primary,
    borderColor: Color = MaterialTheme.colorScheme.primary.copy(alpha = 0.6f)
) {
    // Colour defaults are read from the colour scheme at each call, so they follow the accent and
    // mode.
    var open by remember { mutableStateOf(false) }
    Box(modifier) {
        // clickable sits before padding, so the whole pill, padding included, opens the menu.
        Row(
            Modifier.clip(CircleShape).background(background).border(1.dp, borderColor, CircleShape)
                .clickable { open = true }.padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight with fill = false lets a long label shrink instead of pushing the arrow out,
            // while a short label keeps its natural width.
            Text(selected, color = contentColor, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f, fill = false))
            Icon(Icons.Rounded.KeyboardArrowDown, null, tint = contentColor, modifier = Modifier.size(18.dp))
        }
        DropdownMenu(open, { open = false }) {
            // Choosing an option closes the menu before onSelected runs, the same order Dropdown
            // uses.
            options.forEach { o -> DropdownMenuItem(text = { Text(o) }, onClick = { open = false; onSelected(o) }) }
        }
    }
}

// ── Form pieces of the follow-up dialog ──

@Composable
fun FormLabel(text: String) {
    // Theme.Text follows onSurface, so the label reads in both modes.
    Text(text, color = Theme.Text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = 6.dp))
}

/** Error banner in the error colour. */
@Composable
fun FormError(text: String) {
    // The first padding is an outer margin, clip and background then draw the tinted box, and the
    // final 12dp pads the text inside that box.
    Text(
        text, color = MaterialTheme.colorScheme.error, fontSize = 13.sp,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.error.copy(alpha = 0.1f)).padding(12.dp)
    )
}

/**
 * A form field whose height is fixed by line count: when singleLine is false, both minLines and
 * maxLines are set to maxLines.
 */
@Composable
fun FormTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String = "",
    leadingIcon: ImageVector? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true,
    maxLines: Int = 1
) {
    OutlinedTextField(
        value, onValueChange, Modifier.fillMaxWidth(),
        placeholder = { Text(placeholder, color = Theme.TextMuted) },
        leadingIcon = leadingIcon?.let { { Icon(it, null, tint = Theme.TextMuted) } },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = singleLine, maxLines = if (singleLine) 1 else maxLines, minLines = if (singleLine) 1 else maxLines,
        shape = RoundedCornerShape(14.dp), colors = fieldColors()
    )
}

/** Icon, label and a switch in one row. */
@Composable
fun FormSwitch(label: String, icon: ImageVector, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The weighted label takes the free width, which keeps the switch at the right edge.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = Theme.TextMuted)
        Text(label, color = Theme.Text, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f).padding(start = 10.dp))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/**
 * An outlined button at the same 50dp height and 14dp corners as FormButton, so the two can sit
 * side by side in a footer.
 */
@Composable
fun FormOutlinedButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = modifier.height(50.dp), shape = RoundedCornerShape(14.dp),
        border = BorderStroke(1.dp, Theme.Border)) { Text(text, color = Theme.Text) }
}

/** Primary button with an optional trailing symbol; a spinner while loading. */
@Composable
fun FormButton(text: String, modifier: Modifier = Modifier, loading: Boolean = false, rightIcon: String? = null, onClick: () -> Unit) {
    // While loading the button is disabled and shows only a spinner, so neither the label nor
    // rightIcon is visible.
    Button(onClick = onClick, enabled = !loading, modifier = modifier.height(50.dp), shape = RoundedCornerShape(14.dp)) {
        if (loading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.onPrimary)
        else Text(if (rightIcon != null) "$text $rightIcon" else text, fontWeight = FontWeight.Bold)
    }
}

// ── Dialogs ──

/**
 * Full-screen dialog: title bar with close, scrolling content, footer under a divider. The
 * header action sits before the close button.
 */
@Composable
fun PageDialog(
    title: String,
    subtitle: String? = null,
    onClose: () -> Unit,
    headerAction: @Composable () -> Unit = {},
    footer: @Composable () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit
) {
    // usePlatformDefaultWidth = false lifts the platform's width limit, so the Surface below can
    // fill the screen.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // Status bar, navigation bar and keyboard insets are all applied, so the footer stays
            // above the keyboard when a field has focus.
            Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().imePadding()) {
                Row(Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp, top = 10.dp, bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(title, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
                        if (subtitle != null) Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                    // headerAction is composed before the close button, so close stays the last
                    // item on the right.
                    headerAction()
                    IconButton(onClick = onClose) { Icon(Icons.Rounded.Close, "Close") }
                }
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                // weight(1f) gives the scrolling body all the height the header and footer leave.
                // Padding comes after verticalScroll, so the 20dp margin scrolls with the content.
                Column(
                    Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp), content = content
                )
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                // The footer sits outside the scroll area, so its buttons stay visible however
                // long the content is.
                Box(Modifier.fillMaxWidth().padding(16.dp)) { footer() }
            }
        }
    }
}

/** PageDialog without a subtitle; buttons go in the footer. */
@Composable
fun FullDialog(title: String, onClose: () -> Unit, buttons: @Composable () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The subtitle is passed as null, so the title bar holds only the title and the close button.
    PageDialog(title, null, onClose, footer = buttons, content = content)
}

// ── Loading, empty and error states ──

@Composable
fun Loading() {
    // The 40dp padding gives the spinner room when it stands in for a list.
    Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** A spinner inside a gently pulsing brand halo. */
@Composable
fun LoadingBurst() {
    val tr = rememberInfiniteTransition("burst")
    // s swings between 0.8 and 1.15 every 800ms, so the 64dp halo is drawn between 51.2dp and
    // 73.6dp.
    val s by tr.animateFloat(0.8f, 1.15f, infiniteRepeatable(tween(800), androidx.compose.animation.core.RepeatMode.Reverse), label = "s")
    Box(contentAlignment = Alignment.Center) {
        // graphicsLayer comes before clip, so the scaled layer keeps the circle shape. The 64dp
        // layout size never changes, so nearby content does not move.
        Box(Modifier.size(64.dp).graphicsLayer { scaleX = s; scaleY = s }.clip(CircleShape).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.14f)))
        CircularProgressIndicator(Modifier.size(34.dp), strokeWidth = 3.dp)
    }
}

/** Placeholder card with a moving shimmer. */
@Composable
fun SkeletonCard() {
    // clip comes before shimmer, so whatever shimmer draws is cut to the 22dp corners.
    Box(Modifier.fillMaxWidth().height(84.dp).clip(RoundedCornerShape(22.dp)).shimmer())
}

@Composable
fun ListSkeleton(count: Int = 4) {
    // Each placeholder is 84dp tall with 12dp gaps. A count of 0 gives an empty column.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) { repeat(count) { SkeletonCard() } }
}

/** Centred icon, title and hint for an empty list. */
@Composable
fun EmptyState(icon: ImageVector, title: String, sub: String) {
    Column(Modifier.fillMaxWidth().padding(vertical = 40.dp, horizontal = 20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The icon is set in a soft primary-tinted circle so the empty state matches the accent.
        Box(Modifier.size(72.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
            Icon(icon, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(34.dp))
        }
        Spacer(Modifier.height(12.dp))
        Text(title, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
        Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}


// ── Entrance ──

/** Fades and slides its content in once, when first shown. */
@Composable
fun FlipIn(content: @Composable () -> Unit) {
    // shown starts false, so the first frame is invisible and offset before the animation begins.
    val shown = remember { mutableStateOf(false) }
    // The Unit key makes this run once for each time FlipIn enters the composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { enterAfterDelay(0, shown) }
    // Once shown flips, alpha goes 0 to 1 and y goes 40 to 0 in parallel over 350ms.
    val alpha = animateFloatAsState(if (shown.value) 1f else 0f, tween(350), label = "a")
    val y = animateFloatAsState(if (shown.value) 0f else 40f, tween(350), label = "y")
    // The State objects are passed on instead of their values, so FlipIn itself never reads the
    // animation frames.
    Box(Modifier.graphicsLayer(EnterGraphicsLayer(alpha, y))) { content() }
}

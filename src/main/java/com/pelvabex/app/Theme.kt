/*
 * The app theme and every shared colour. AppTheme builds the Material colour scheme from
 * Prefs.themeMode (0 system, 1 light, 2 dark), the accent chosen by Prefs.accent and the text size
 * in Prefs.fontScale; all three are Compose state, so a change redraws the whole app. The plain
 * colours are Tailwind shades; the text colours follow the colour scheme so they stay readable in
 * light and dark.
 */
package com.pelvabex.app

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DarkMode
import androidx.compose.material.icons.rounded.LightMode
import androidx.compose.material.icons.rounded.SettingsBrightness
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

// ── Plain colours (Tailwind 500 unless named otherwise) ──
val indigo = Color(0xFF6366F1)
val sky = Color(0xFF0EA5E9)
val amber = Color(0xFFF59E0B)
val amber700 = Color(0xFFB45309)
val orange = Color(0xFFF97316)
val violet = Color(0xFF8B5CF6)
val rose = Color(0xFFF43F5E)
val pink = Color(0xFFEC4899)
val emerald = Color(0xFF10B981)
val cyan = Color(0xFF06B6D4)
val slate = Color(0xFF64748B)
val red500 = Color(0xFFEF4444)
val gray500 = Color(0xFF6B7280)

val Slate400 = Color(0xFF94A3B8)
val Slate600 = Color(0xFF475569)
val Slate900 = Color(0xFF0F172A)

val Green = Color(0xFF16A34A)
val Coral = Color(0xFFF0624D)

/** Khata columns: money given (red) and received (green). */
val KRed = Color(0xFFDC2626)
val KGreen = Color(0xFF16A34A)

/** Colours handed out by name hash, e.g. for avatars. */
val palette = listOf(indigo, sky, amber, violet, rose, pink, emerald, cyan)

/** Brand colour of the selected accent; BrandL is its light tint for borders. */
val Brand: Color @JvmName("getBrandC") get() = currentAccent().a
val BrandL: Color get() = Brand.copy(alpha = 0.25f)

/** The selected accent as a gradient; works with background and border alike. */
val brand: Brush get() = currentAccent().let { Brush.linearGradient(listOf(it.a, it.b, it.c)) }

val amberGrad = Brush.verticalGradient(listOf(amber, orange))
val sunsetGrad = Brush.linearGradient(listOf(Color(0xFFEA580C), Color(0xFFE11D48), Color(0xFFDB2777)))

/** Two-colour diagonal gradient. */
fun grad(c1: Color, c2: Color): Brush = Brush.linearGradient(listOf(c1, c2))

/** Khata balance: positive (they owe you) red, negative green, zero muted. */
fun balColor(b: Double): Color = when {
    b > 0.004 -> KRed
    b < -0.004 -> KGreen
    else -> slate
}

// ── Text colours that follow the theme ──
val MutedText: Color @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme.onSurfaceVariant

/** Text and border colours of the form screens. */
object Theme {
    val Text: Color @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme.onSurface
    val TextMuted: Color @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme.onSurfaceVariant
    val Border: Color @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme.outlineVariant
}

/** A soft fill of c over the surface, for tinted panels in either mode. */
@Composable
@ReadOnlyComposable
fun scheme(c: Color): Color = c.copy(alpha = if (isDark()) 0.22f else 0.14f).compositeOver(MaterialTheme.colorScheme.surface)

/** Theme choices shown in Appearance; key is the Prefs.themeMode value. */
enum class ThemeChoice(val key: Int, val label: String, val icon: ImageVector) {
    System(0, "System default", Icons.Rounded.SettingsBrightness),
    Light(1, "Light", Icons.Rounded.LightMode),
    Dark(2, "Dark", Icons.Rounded.DarkMode)
}

/** The accent Prefs.accent points at; an index out of range gives the first. */
fun currentAccent(): Accent = Accents.getOrElse(Prefs.accent) { Accents[0] }

/** Mode 1 is light, 2 dark, anything else follows the system. */
@Composable
@ReadOnlyComposable
fun isDark(): Boolean = when (Prefs.themeMode) {
    1 -> false
    2 -> true
    else -> isSystemInDarkTheme()
}

/** Wraps the whole app: colour scheme from mode and accent, text size from Prefs.fontScale. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val a = currentAccent()
    val colors = if (isDark()) darkColorScheme(
        // Lighter accent shades keep primary text readable on the dark surfaces.
        primary = lerp(a.a, Color.White, 0.3f),
        secondary = lerp(a.b, Color.White, 0.3f),
        tertiary = lerp(a.c, Color.White, 0.3f),
        onPrimary = Color.White,
        background = Color(0xFF0B1020),
        onBackground = Color(0xFFE2E8F0),
        surface = Color(0xFF151B2E),
        onSurface = Color(0xFFE2E8F0),
        surfaceVariant = Color(0xFF1E263B),
        onSurfaceVariant = Color(0xFF94A3B8),
        outline = Color(0xFF475569),
        outlineVariant = Color(0xFF2A3347)
    ) else lightColorScheme(
        primary = a.a,
        secondary = a.b,
        tertiary = a.c,
        onPrimary = Color.White,
        background = Color(0xFFF6F7FB),
        onBackground = Slate900,
        surface = Color.White,
        onSurface = Slate900,
        surfaceVariant = Color(0xFFF1F5F9),
        onSurfaceVariant = Slate600,
        outline = Slate400,
        outlineVariant = Color(0xFFE2E8F0)
    )
    val d = LocalDensity.current
    CompositionLocalProvider(LocalDensity provides Density(d.density, d.fontScale * Prefs.fontScale)) {
        MaterialTheme(colorScheme = colors, content = content)
    }
}

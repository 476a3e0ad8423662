/*
 * Holds a name with three Compose colours grouped as one accent.
 */
package com.pelvabex.app

import androidx.compose.ui.graphics.Color

data class Accent(
    val name: String,
    val a: Color,
    val b: Color,
    val c: Color
)

/** The accents Prefs.accent indexes; a is the primary colour, a..c the brand gradient. */
val Accents = listOf(
    Accent("Indigo", Color(0xFF4F46E5), Color(0xFF7C3AED), Color(0xFF9333EA)),
    Accent("Ocean", Color(0xFF0284C7), Color(0xFF0891B2), Color(0xFF0D9488)),
    Accent("Emerald", Color(0xFF059669), Color(0xFF0D9488), Color(0xFF0891B2)),
    Accent("Sunset", Color(0xFFEA580C), Color(0xFFE11D48), Color(0xFFDB2777)),
    Accent("Rose", Color(0xFFE11D48), Color(0xFFDB2777), Color(0xFFC026D3)),
    Accent("Slate", Color(0xFF334155), Color(0xFF475569), Color(0xFF1E293B))
)

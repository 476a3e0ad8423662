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

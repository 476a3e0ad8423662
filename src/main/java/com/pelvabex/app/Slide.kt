/*
 * Holds one welcome slide's icon, texts, gradient colors and chip labels.
 */
package com.pelvabex.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class Slide(
    val icon: ImageVector,
    val title: String,
    val sub: String,
    val startColor: Color,
    val endColor: Color,
    val chips: List<String>,
)

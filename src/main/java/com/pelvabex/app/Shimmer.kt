/*
 * Modifier drawing a moving diagonal gradient band. composed gives each use its own infinite
 * transition.
 */
package com.pelvabex.app

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush

/** Sweeps a lighter band across a surface-variant background, repeating forever. */
fun Modifier.shimmer(): Modifier = composed {
    val tr = rememberInfiniteTransition("sh")
    // x runs linearly from 0 to 1400 px every 1200 ms, then restarts at 0.
    val x by tr.animateFloat(
        0f,
        1400f,
        infiniteRepeatable(tween(1200, easing = LinearEasing)),
        label = "x"
    )
    val c = MaterialTheme.colorScheme.surfaceVariant
    background(
        Brush.linearGradient(
            listOf(c, c.copy(alpha = .35f), c),
            start = Offset(x - 400f, 0f),
            end = Offset(x, 200f)
        )
    )
}

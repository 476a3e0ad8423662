/*
 * Draws a donut chart of countA's share of countA + countB, with a whole-number percent label in
 * the center. A flag that flips once drives a float that animates from 0 to 1. That float scales
 * the filled arc's sweep, so the ring fills in on first display while the label shows the final
 * percent at once.
 */
package com.pelvabex.app

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

// Animated ring showing the share of countA in countA + countB, with the percentage centered inside.
@Composable
private fun Donut(countA: Int, countB: Int, activeColor: Color, trackColor: Color) {
    // Starts false so the first frame targets 0. LaunchedEffect(Unit) sets it true once, so the
    // fill animates over 1100 ms and recompositions don't restart it.
    var go by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { go = true }
    val animated by animateFloatAsState(
        targetValue = if (go) 1f else 0f,
        animationSpec = tween(1100, easing = FastOutSlowInEasing),
        label = "donut"
    )
    // Integer division truncates, so 2 of 3 shows 66 percent. A zero total gives 0 instead of
    // dividing by zero.
    val pct = if (countA + countB == 0) 0 else ((countA * 100) / (countA + countB))
    Box(contentAlignment = Alignment.Center) {
        Canvas(Modifier.size(128.dp)) {
            val total = (countA + countB).coerceAtLeast(1)
            val stroke = 26f
            // The arc is inset by half the stroke width (26 pixels, not dp), which keeps the
            // stroke inside the canvas.
            val topLeft = Offset(stroke / 2, stroke / 2)
            val arcSize = Size(size.width - stroke, size.height - stroke)
            // With countA=1 and countB=3, the sweep is 90 degrees when the animation is complete
            // and 45 degrees halfway through.
            val sweepA = countA * 360f / total * animated
            drawArc(trackColor.copy(alpha = 0.35f), -90f, 360f, false, topLeft, arcSize, style = Stroke(width = stroke))
            // Angle -90 starts the arc at the top of the ring.
            if (countA > 0) drawArc(activeColor, -90f, sweepA, false, topLeft, arcSize, style = Stroke(width = stroke, cap = StrokeCap.Round))
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("$pct%", style = MaterialTheme.typography.headlineSmall)
            Text("done", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
    }
}

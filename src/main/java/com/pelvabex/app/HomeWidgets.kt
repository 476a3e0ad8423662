/*
 * Draws a floating, pill-shaped navigation bar with one item per tab. The caller owns the
 * selection: it passes the selected index in and gets taps back through onSelect, so the highlight
 * moves only when the caller recomposes with a new index.
 */
package com.pelvabex.app

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A selected value that matches no index, such as -1, highlights no tab.
 */
@Composable
internal fun FloatingNav(tabs: List<NavTab>, selected: Int, onSelect: (Int) -> Unit) {
    // navigationBarsPadding keeps the bar above the system navigation bar.
    Box(Modifier.navigationBarsPadding().fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp), Alignment.TopStart) {
        // The shadow comes before clip so it is not cut off, and clip comes before background so
        // the surface fills the rounded shape.
        Row(
            Modifier.fillMaxWidth()
                .shadow(18.dp, RoundedCornerShape(32.dp), ambientColor = indigo, spotColor = indigo)
                .clip(RoundedCornerShape(32.dp))
                .background(MaterialTheme.colorScheme.surface)
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(32.dp))
                .padding(8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // SpaceBetween puts the first and last tab at the bar's edges.
            tabs.forEachIndexed { index, tab ->
                val isSelected = index == selected
                // bounceClick is applied before padding, so the padded area is covered by it.
                // animateContentSize is applied last, so it animates the width change when the
                // title appears and the padding grows from 16 to 20 dp.
                Row(
                    Modifier.clip(CircleShape)
                        .then(if (isSelected) Modifier.background(brand) else Modifier)
                        .bounceClick { onSelect(index) }
                        .padding(horizontal = if (isSelected) 20.dp else 16.dp, vertical = 13.dp)
                        .animateContentSize(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The title also serves as the content description, so unselected icons stay
                    // labelled.
                    Icon(tab.icon, tab.title, tint = if (isSelected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant)
                    // Only the selected tab shows its title next to the icon
                    if (isSelected) {
                        Spacer(Modifier.width(8.dp))
                        Text(tab.title, color = Color.White, fontWeight = FontWeight.ExtraBold)
                    }
                }
            }
        }
    }
}

/*
 * Scales each Pt's income and expense against the largest value in the list and multiplies every
 * bar height by one shared animation progress, so all bars grow together from the baseline. The
 * Canvas draws the bars, and the label Row below splits the same width into equal slots, one per
 * point.
 */
// Bar chart composable: animates the bars in, draws the grid and the paired income and expense bars,
// and lays out the month labels and the legend.

@Composable
internal fun BarChart(list: List<Pt>, income: Color, expense: Color) {
    // go starts false and is set true once after first composition, so the target moves from 0 to
    // 1 and the animation plays once; the Unit key keeps it from restarting on recomposition.
    var go by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { go = true }
    val p by animateFloatAsState(
        targetValue = if (go) 1f else 0f,
        animationSpec = tween(1100, easing = FastOutSlowInEasing),
        label = "bars"
    )
    val grid = MaterialTheme.colorScheme.outlineVariant
    // An empty list gives 0, which is raised to 1 so the division below never divides by zero;
    // with a largest value of 500, a value of 250 fills half the height.
    val maxY = (list.maxOfOrNull { maxOf(it.income, it.expense) } ?: 0.0).coerceAtLeast(1.0)
    Column(horizontalAlignment = Alignment.Start) {
        Canvas(modifier = Modifier.fillMaxWidth().height(160.dp)) {
            // Draws four grid lines at 0, one third, two thirds and the full height.
            repeat(4) { i ->
                val y = size.height * i / 3f
                drawLine(grid, Offset(0f, y), Offset(size.width, y), strokeWidth = 2f)
            }
            // At least one group, so an empty list cannot divide by zero; each point gets an
            // equal-width band.
            val groups = list.size.coerceAtLeast(1)
            val band = size.width / groups
            // With a band of 100px, the income bar spans 20 to 46 and the expense bar spans 52 to
            // 78.
            val bw = band * 0.26f
            list.forEachIndexed { i, pt ->
                val hi = (pt.income / maxY * size.height).toFloat() * p
                val he = (pt.expense / maxY * size.height).toFloat() * p
                drawRoundRect(
                    Brush.verticalGradient(listOf(income, income.copy(alpha = 0.5f)), size.height - hi, size.height),
                    Offset(i * band + band * 0.2f, size.height - hi), androidx.compose.ui.geometry.Size(bw, hi),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(10f, 10f)
                )
                drawRoundRect(
                    Brush.verticalGradient(listOf(expense, expense.copy(alpha = 0.5f)), size.height - he, size.height),
                    Offset(i * band + band * 0.2f + bw + 6f, size.height - he), androidx.compose.ui.geometry.Size(bw, he),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(10f, 10f)
                )
            }
        }
        Row(Modifier.fillMaxWidth().padding(top = 6.dp)) {
            list.forEach {
                // weight(1f) gives each month label an equal share of the row, matching the bands
                // in the Canvas.
                Text(
                    it.month,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        Row(Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(18.dp)) {
            Text(
                "● Income", style = MaterialTheme.typography.labelMedium, color = income
            )
            Text(
                "● Expenses", style = MaterialTheme.typography.labelMedium, color = expense
            )
        }
    }
}

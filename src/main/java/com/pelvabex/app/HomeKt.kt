/*
 * Draws a floating, pill-shaped navigation bar with one item per tab. The caller owns the
 * selection: it passes the selected index in and gets taps back through onSelect, so the highlight
 * moves only when the caller recomposes with a new index.
 */
package com.pelvabex.app

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A selected value that matches no index, such as -1, highlights no tab.
 */
@Composable
private fun FloatingNav(tabs: List<NavTab>, selected: Int, onSelect: (Int) -> Unit) {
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

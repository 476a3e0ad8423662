/*
 * Provides small read/write helpers over Compose state, a helper that hands a target to
 * setSelectedScreen and then clears the settings flag, and a home-menu tile. The tile takes its
 * title, subtitle, icon, gradient colors and click action from a MenuEntry, so callers build tiles
 * only from entries.
 */
package com.pelvabex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Accessors for the home screen's remembered state.
private fun readIntState(state: MutableIntState): Int = state.intValue
private fun readScreenName(state: MutableState<String>): String = state.value
private fun readFlag(state: MutableState<Boolean>): Boolean = state.value
private fun setBooleanState(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// Switches to the target screen and closes the settings panel.
private fun openScreen(setter: MutableState<String>, settings: MutableState<Boolean>, target: String) { setSelectedScreen(setter, target); setBooleanState(settings, false) }

@Composable
private fun MenuTile(item: MenuEntry, modifier: Modifier) {
    // The caller's modifier comes first, so it supplies the width while the height is fixed at
    // 124dp. Clip comes before background so the gradient takes the rounded corners.
    Box(modifier.height(124.dp).bounceClick { item.onClick() }.clip(RoundedCornerShape(26.dp)).background(grad(item.c1, item.c2))) {
        // A faint, oversized watermark icon is shifted 14dp right and 10dp up past the top-end
        // corner, and the Box's clip cuts off the overflow. The null description keeps it out of
        // accessibility.
        Icon(item.icon, null, Modifier.align(Alignment.TopEnd).offset(x = 14.dp, y = (-10).dp).size(86.dp), tint = Color.White.copy(alpha = 0.22f))
        Column(Modifier.align(Alignment.BottomStart).padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Icon(item.icon, null, Modifier.size(26.dp), tint = Color.White)
            Spacer(Modifier.height(8.dp))
            // Title and subtitle are each held to one line, so the text cannot outgrow the fixed
            // tile height.
            Text(item.title, color = Color.White, fontWeight = FontWeight.ExtraBold, maxLines = 1)
            Text(item.sub, color = Color.White.copy(alpha = 0.88f), maxLines = 1, style = MaterialTheme.typography.bodySmall)
        }
    }
}

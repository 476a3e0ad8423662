/*
 * Draws a private, static loading placeholder of five rounded, shimmering boxes: a banner, two
 * rows of two tiles, and a tall panel.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

// Shimmering placeholder layout for the dashboard.
@Composable
private fun DashSkeleton() {
  // Three 14dp gaps plus the box heights give 652dp of content, or 692dp with padding.
  Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
    // clip comes before shimmer(), so whatever shimmer() draws is cut to the rounded corners.
    Box(Modifier.fillMaxWidth().height(170.dp).clip(RoundedCornerShape(30.dp)).shimmer())
    // Equal weights split the row's width after the gap, so a 320dp row gives two 153dp tiles.
    Row(Modifier, Arrangement.spacedBy(14.dp)) { repeat(2) { Box(Modifier.weight(1f).height(120.dp).clip(RoundedCornerShape(24.dp)).shimmer()) } }
    Row(Modifier, Arrangement.spacedBy(14.dp)) { repeat(2) { Box(Modifier.weight(1f).height(120.dp).clip(RoundedCornerShape(24.dp)).shimmer()) } }
    Box(Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(24.dp)).shimmer())
  }
}

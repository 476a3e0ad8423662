/*
 * Builds the dashboard screen. It loads dashboard data whenever a reload counter changes, shows a
 * skeleton until a response arrives, and shows an error box with retry when the response has no
 * data. Otherwise it lays out the dashboard sections in a lazy list. SummaryChip is a tappable
 * tile that counts up to its number.
 */
package com.pelvabex.app

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// =================================================================
// DASHBOARD
// =================================================================

@Composable
fun DashboardScreen(go: (String) -> Unit) {
    // Stays null until the first fetch finishes, which is what selects the skeleton below.
    var res by remember { mutableStateOf<ApiRes<Dash>?>(null) }
    // Each increment changes the effect key below, which cancels and restarts the fetch.
    var reload by remember { mutableIntStateOf(0) }

    // res is not cleared before a refetch, so the old result stays on screen until the new one
    // arrives.
    LaunchedEffect(reload) { res = safe { Api.api.dashboard() } }

    val d = res?.data
    // The null check must come first, because a null response and a response without data lead to
    // different screens.
    if (res == null) { DashSkeleton(); return }
    if (d == null) { ErrorBox(res?.message) { reload++ }; return }

    // Guards against dividing by zero, e.g. 3 completed of 4 works gives 0.75 and 0 works gives 0.
    val pctTarget = if (d.works == 0) 0f else d.completed.toFloat() / d.works
    val progress by animateFloatAsState(pctTarget, tween(1100, easing = FastOutSlowInEasing), label = "prog")

    LazyColumn(
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 4.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item { DashboardHeader(d, progress) }
        item { DashboardNav(go) }
        item { Overview(d) }
        item { DashboardDonut(d) }
        item { Section2() }
        item { QuickActions(go) }
        item { WeeklyBars(d) }
        item { SummaryRow(d) }
        item { Section3() }
        // تازہ ترین فہرست
        items(d.recent.size) { RecentItem(d.recent[it]) }
        // خالی فہرست
        if (d.recent.isEmpty()) item { Section4() }
        item { Section5() }
    }
}

// ---------- چار شماریاتی chips ----------
@Composable
fun RowScope.SummaryChip(label: String, target: Int, color: Color, paint: String, onClick: () -> Unit) {
    // ہر chip کی اپنی انیمیشن
    val v by animateFloatAsState(target.toFloat(), tween(900, easing = FastOutSlowInEasing), label = "sum")
    // weight(1f) comes from the RowScope receiver and splits the row width equally among the
    // chips.
    Surface(onClick = onClick, modifier = Modifier.weight(1f), shape = RoundedCornerShape(15.dp),
        color = color.copy(alpha = 0.12f), contentColor = color) {
        Row(Modifier.padding(9.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Screenshot(paint, Modifier.size(26.dp), selected = true, tint = Color.Unspecified)
            Column(Modifier.weight(1f)) {
                // The animated float is truncated, so a count rising to 10 shows only whole
                // numbers along the way.
                Text("${v.toInt()}", fontSize = 17.sp, fontWeight = FontWeight.Black, color = FgMi, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(label, fontSize = 9.sp, color = MutedMi, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

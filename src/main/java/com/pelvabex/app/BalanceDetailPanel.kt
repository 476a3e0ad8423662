/*
 * Shows a day navigator: a left arrow, a rounded chip with a calendar icon and the current day,
 * and a right arrow. The caller owns the day through curState and passes in the neighbouring days
 * as prev and next. Pressing an arrow writes that neighbour into the state, which redraws this row
 * and anything else that reads it. A null neighbour disables its arrow.
 */
package com.pelvabex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.ColumnScope

// Day switcher: previous / current day chip / next, moving the shown day within the panel.
@Composable
internal fun ColumnScope.BalanceDetailPanel(
    prev: String?, next: String?, curState: MutableState<String>,
) {
    // Because cur is delegated to curState, assigning it writes the caller's state rather than a
    // local copy.
    var cur by curState
    Row(
        Modifier.fillMaxWidth().padding(8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // remember(prev) rebuilds the click lambda only when prev changes, and the null check
        // repeats what enabled already enforces.
        IconButton(onClick = remember(prev) { { if (prev != null) cur = prev } }, enabled = prev != null) {
            Icon(Icons.Rounded.ChevronLeft, null)
        }
        Row(
            Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Rounded.CalendarMonth,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(8.dp))
            // The chip shows pretty(cur) rather than the raw string, and it redraws whenever
            // either arrow changes cur.
            Text(pretty(cur), fontWeight = FontWeight.Bold)
        }
        // This mirrors the left arrow: when next is null the button is disabled and its lambda
        // does nothing.
        IconButton(onClick = remember(next) { { if (next != null) cur = next } }, enabled = next != null) {
            Icon(Icons.Rounded.ChevronRight, null)
        }
    }
}

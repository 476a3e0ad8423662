/*
 * Draws one row of the dashboard's recent list: the Rec in a full-width Panel with its title, its
 * date and its status as a coloured pill.
 */
package com.pelvabex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.WorkOutline
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun RecentItem(rec: Rec) {
    // Statuses arrive in either case ("completed", "Completed"), so they are compared ignoring it.
    val c = when {
        rec.status.equals("completed", true) -> emerald
        rec.status.equals("pending", true) -> amber
        else -> sky
    }
    Panel(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            GradientIcon(Icons.Rounded.WorkOutline, indigo, violet, 40.dp)
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(rec.title, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(rec.date, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // A blank status draws no pill.
            if (rec.status.isNotBlank()) Text(titleCase(rec.status), color = c, style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.clip(CircleShape).background(c.copy(alpha = 0.12f)).padding(horizontal = 10.dp, vertical = 4.dp))
        }
    }
}

/*
 * Draws the icon and label of a toggle button, showing the action it will perform: a replay icon
 * with "Mark pending" for a done row, and a check icon with "Mark done" otherwise.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Replay
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.DoneIconLabel(done: Boolean) {
    // The icon and the text share one tint rule, primary when done and emerald otherwise, so they
    // always switch together.
    Icon(
        imageVector = if (done) Icons.Rounded.Replay else Icons.Rounded.CheckCircle,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = if (done) MaterialTheme.colorScheme.primary else emerald,
    )
    Spacer(Modifier.width(6.dp))
    Text(if (done) "Mark pending" else "Mark done", color = if (done) MaterialTheme.colorScheme.primary else emerald)
}

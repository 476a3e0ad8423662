/*
 * Draws one task as a row: a toggle button on the left, then the title, details and due-time chip,
 * then edit and delete buttons. The row keeps no state of its own. It acts only by writing to
 * state holders that the caller passes in. After a toggle it bumps reload. For an edit it sets
 * editRow and showForm. For a delete it sets delRow. The caller is expected to watch these values
 * and respond.
 */
package com.pelvabex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Alarm
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Replay
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject

import java.time.LocalDateTime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * done picks the toggle's action, icon and the title's strike-through. late only adds a suffix to
 * the chip text.
 */
@Composable
internal fun ColumnScope.TaskPanel(
    scope: CoroutineScope,
    r: JsonObject,
    done: Boolean,
    reload: MutableIntState,
    dt: LocalDateTime?,
    chipColor: Color,
    late: Boolean,
    editRow: MutableState<JsonObject?>,
    showForm: MutableState<Boolean>,
    delRow: MutableState<JsonObject?>,
) {
Row(
    modifier = Modifier.padding(start = 6.dp, top = 10.dp, end = 6.dp, bottom = 10.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    // The toggle runs on the supplied scope, so the Api call happens outside composition. A done
    // task is saved back as "Pending", an open one as "Done".
    IconButton(
        onClick = { scope.launch {
            safe { Net.api.act("tasks", "save", mapOf("id" to r.s("id"), "status" to if (done) "Pending" else "Done")) }
            // reload is bumped only after the Api call returns, in the same coroutine, so anything
            // keyed on it (say 3 becoming 4) reloads after the change.
            reload.intValue++
        }}
    ) {
        Icon(
            if (done) Icons.Rounded.Replay else Icons.Rounded.Check,
            contentDescription = if (done) "Mark as open" else "Mark as done",
            tint = if (done) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
        )
    }
    // weight(1f) gives this column the leftover width, so the three buttons keep their size and
    // long text wraps instead.
    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            r.s("title"),
            fontWeight = FontWeight.Bold,
            textDecoration = if (done) TextDecoration.LineThrough else null,
            color = if (done) MaterialTheme.colorScheme.onSurfaceVariant else Color.Unspecified,
            maxLines = 2,
        )
        // A blank details value skips this Text entirely, so it takes no space in the column.
        if (r.s("details").isNotBlank()) {
            Text(
                r.s("details"),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
            )
        }
        // With a null dt no chip is drawn. chipColor tints the background at 14% alpha and colours
        // the icon and text at full strength.
        dt?.let { time ->
            Row(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(chipColor.copy(alpha = 0.14f))
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Rounded.Alarm, contentDescription = null, tint = chipColor, modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(5.dp))
                Text(
                    "${dayLabel(time.toLocalDate())}, ${timeLabel(time)}${if (late) " • late" else ""}",
                    style = MaterialTheme.typography.labelMedium,
                    color = chipColor,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
    // Both values are set in one click handler, so the form opens with this row already chosen.
    IconButton(onClick = { editRow.value = r; showForm.value = true }) {
        Icon(Icons.Rounded.Edit, contentDescription = "Edit", tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    // Only records the row here. Any deletion is left to whatever observes delRow.
    IconButton(onClick = { delRow.value = r }) {
        Icon(Icons.Rounded.Delete, contentDescription = "Delete", tint = MaterialTheme.colorScheme.error)
    }
}
}

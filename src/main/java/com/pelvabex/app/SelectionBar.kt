/*
 * Renders the bar shown while list rows are selected: a count of selected ids, a delete button, a
 * confirm button and a close button. All three actions work on the same SnapshotStateList, so any
 * change to it recomposes the count here and every row that reads it.
 */
package com.pelvabex.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

@Composable
internal fun SelectionBar(
    selected: SnapshotStateList<String>,
    ctx: Context,
    mod: Mod,
    rows: List<JsonObject>,
    delIdsState: MutableState<List<String>?>,
) {
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(indigo.copy(alpha = 0.12f)).padding(horizontal = 14.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Reading selected.size here subscribes this composable to the list, so the count
        // updates on every add or remove. weight(1f) makes the text take the spare width and
        // pushes the buttons to the right end.
        Text("${selected.size} select kiye", color = indigo, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // Built anew on each recomposition, so the delete action always gets this instance's
        // current rows and selection.
        TextButton(onClick = DeleteSelectedAction(ctx, mod, rows, selected)) {
            Icon(Icons.Filled.Delete, null, tint = red500, modifier = Modifier.size(18.dp))
            Text(" Delete", color = red500)
        }
        // remember has no keys, so the action made on first composition is kept and stays
        // bound to the list and state given then.
        val confirm = remember { ConfirmDeleteAction(selected, delIdsState) }
        TextButton(onClick = confirm) { Text("Confirm") }
        val clear = remember { ClearSelectionAction(selected) }
        IconButton(onClick = clear, modifier = Modifier.size(36.dp)) {
            Icon(Icons.Filled.Close, "Clear", tint = gray500, modifier = Modifier.size(18.dp))
        }
    }
}

/*
 * Builds parts of a task list screen: a chip row that writes the chosen filter name into shared
 * state, an error box, a status icon, and a coroutine that flips a task's status through the API.
 * The error retry and the status save both bump the same MutableIntState counter, which links user
 * actions to a reload.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun TaskFilterRow(filter: MutableState<String>) {
    // A chip shows as selected only when filter.value exactly equals one of these labels.
    val filters = listOf("Pending", "Today", "Done", "All")
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(filters) { f ->
            FilterChip(selected = filter.value == f, onClick = { filter.value = f }, label = { Text(f) }, shape = RoundedCornerShape(12.dp))
        }
    }
}

@Composable
private fun TaskErrorItem(res: MutableState<ApiRes<List<JsonObject>>?>, reloadToken: MutableIntState) {
    // When res.value is null, ErrorBox gets a null message; retry just increments the shared
    // counter.
    ErrorBox(res.value?.message) { reloadToken.intValue++ }
}

private fun taskIdOf(r: JsonObject) = r.s("id")

private fun launchTaskSave(
    scope: CoroutineScope,
    r: JsonObject,
    done: Boolean,
    reloadToken: MutableIntState
) {
    scope.launch {
        safe {
            // The sent status is the inverse of done: done=true sends "Pending", done=false sends
            // "Done".
            Net.api.act("tasks", "save", mapOf(
                "id" to r.s("id"),
                "status" to if (done) "Pending" else "Done",
            ))
        }
        // The counter is incremented only after the safe block has returned, inside the same
        // coroutine.
        reloadToken.intValue++
    }
}

@Composable
private fun TaskStatusIcon(done: Boolean) {
    // The icon has a null content description, so screen readers skip it.
    Icon(
        if (done) Icons.Rounded.CheckCircle else Icons.Rounded.RadioButtonUnchecked,
        null,
        modifier = Modifier.size(28.dp),
        tint = if (done) emerald else MaterialTheme.colorScheme.onSurfaceVariant
    )
}

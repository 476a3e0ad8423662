/*
 * Renders a search-and-filter header as one lazy-list item. A single-line field writes each
 * keystroke into q, and a row of four chips writes the tapped label into filter. Both states
 * belong to the caller, which decides how they narrow the list; this composable only reads and
 * writes them.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.FollowUpPanelItem(q: MutableState<String>, filter: MutableState<String>) {
    Panel(Modifier.fillMaxWidth()) {
        Column(
            Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The field is fully controlled: it shows q.value and every edit replaces it, so
            // resetting q elsewhere also clears the text.
            OutlinedTextField(
                q.value,
                { q.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Search customer or shop", color = MutedText) },
                leadingIcon = {
                    Icon(
                        Icons.Default.Search,
                        null,
                        tint = MutedText
                    )
                },
                singleLine = true,
                shape = RoundedCornerShape(18.dp),
                colors = fieldColors()
            )
            // A chip shows as selected only when filter.value equals its label exactly, so any
            // other filter value leaves all four unselected.
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) { items(listOf("Pending", "Today", "Done", "All")) { FilterChip(filter.value == it, { filter.value = it }, it) } }
        }
    }
}

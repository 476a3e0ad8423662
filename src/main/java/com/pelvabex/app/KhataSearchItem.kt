/*
 * Adds one lazy-list item that holds a search field and a row of filter chips, both bound to state
 * the caller owns. Each edit writes the new text straight into q, and tapping a chip stores that
 * chip's label in filter, so readers of those states see the change on recomposition. A chip shows
 * as selected only when its label equals filter exactly, so filter must hold one of the three
 * labels for any chip to look selected.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
internal class KhataSearchItem(private val q: MutableState<String>, private val filter: MutableState<String>) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // This is a single item, so the header scrolls away with the rest of the list.
        scope.item {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedTextField(
                        value = q.value,
                        onValueChange = { q.value = it },
                        placeholder = { Text("Search") },
                        leadingIcon = { Icon(Icons.Default.Search, null) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        shape = RoundedCornerShape(18.dp),
                        colors = fieldColors()
                    )
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // These labels are also the filter values, so renaming one changes what
                        // gets stored in filter.
                        items(listOf("All", "You will get", "You will give")) {
                            FilterChip(selected = filter.value == it, onClick = { filter.value = it }, label = { Text(it) }, shape = RoundedCornerShape(12.dp))
                        }
                    }
                }
            }
    }
}

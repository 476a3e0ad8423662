/*
 * Renders a search-and-filter form as a composable block that runs in a ColumnScope. It has a text
 * field bound to q, one chip with a dropdown for each entry of mod.filters that writes to status,
 * and two date fields bound to from and to. All values live in the MutableState holders passed in,
 * so the caller sees every edit. The only local state is each chip's open flag.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class GenericListPanelLambda(
    private val mod: Mod,
    private val q: MutableState<String>,
    private val status: MutableState<String>,
    private val from: MutableState<String>,
    private val to: MutableState<String>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(
        scope: ColumnScope
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            // The change callback is remembered once, so the same lambda is reused on every
            // recomposition and always writes to the q captured on first composition.
            OutlinedTextField(q.value, remember { { q.value = it } }, Modifier.fillMaxWidth(), placeholder = { Text("Search " + mod.title) }, leadingIcon = { Icon(Icons.Outlined.Search, null) }, singleLine = true, shape = RoundedCornerShape(18.dp), colors = fieldColors())
            // When mod.filters is empty, the chip row is left out entirely.
            if (mod.filters.isNotEmpty()) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Item keys must be unique within the row, so two filters with the same key
                    // would make the lazy list fail.
                    items(mod.filters, { "f-" + it.key }) { f ->
                        var exp by remember(f.key) { androidx.compose.runtime.mutableStateOf(false) }
                        Box {
                            // Every chip reads and writes the same single status value. While it
                            // is blank, a chip shows its own label; otherwise every chip shows the
                            // chosen option, for example "Open".
                            SuggestionChip(
                                onClick = { exp = true },
                                label = { Text(status.value.ifBlank { f.label }) }
                            )
                            androidx.compose.material3.DropdownMenu(expanded = exp, onDismissRequest = { exp = false }) {
                                // "All" stores an empty string, which the ifBlank above turns back
                                // into the filter's label.
                                androidx.compose.material3.DropdownMenuItem(text = { Text("All") }, onClick = {
                                    status.value = ""
                                    exp = false
                                })
                                f.options.forEach { o ->
                                    androidx.compose.material3.DropdownMenuItem(text = { Text(o) }, onClick = {
                                        status.value = o
                                        exp = false
                                    })
                                }
                            }
                        }
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                DateField("From", from.value, remember { { from.value = it } }, Modifier.weight(1f))
                DateField("To", to.value, remember { { to.value = it } }, Modifier.weight(1f))
                // The clear button appears only when either date is non-blank, and it resets both
                // dates at once.
                if (from.value.isNotBlank() || to.value.isNotBlank()) {
                    IconButton(remember { { from.value = ""; to.value = "" } }) { Icon(Icons.Outlined.Clear, null) }
                }
            }
        }
    }
}

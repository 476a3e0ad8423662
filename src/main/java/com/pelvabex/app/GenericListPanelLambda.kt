/*
 * Renders a search-and-filter form as a composable block for a Panel's column. It has a text field
 * bound to q, one chip labelled mod.filterLabel whose dropdown lists mod.filters and writes to
 * status, and two date fields bound to from and to. All values live in the MutableState holders
 * passed in, so the caller sees every edit. The only local state is the chip's open flag.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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

@Composable
internal fun GenericListPanelLambda(
    mod: Mod,
    q: MutableState<String>,
    status: MutableState<String>,
    from: MutableState<String>,
    to: MutableState<String>
) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        // The change callback is remembered once, so the same lambda is reused on every
        // recomposition and always writes to the q captured on first composition.
        OutlinedTextField(q.value, remember { { q.value = it } }, Modifier.fillMaxWidth(), placeholder = { Text("Search " + mod.title) }, leadingIcon = { Icon(Icons.Outlined.Search, null) }, singleLine = true, shape = RoundedCornerShape(18.dp), colors = fieldColors())
        // When mod.filters is empty, the chip is left out entirely.
        if (mod.filters.isNotEmpty()) {
            var exp by remember(mod.kind) { androidx.compose.runtime.mutableStateOf(false) }
            Box {
                // The chip reads and writes the single status value. While it is blank, the
                // chip shows mod.filterLabel; otherwise it shows the chosen option, for example
                // "Paid".
                SuggestionChip(
                    onClick = { exp = true },
                    label = { Text(status.value.ifBlank { mod.filterLabel }) }
                )
                androidx.compose.material3.DropdownMenu(expanded = exp, onDismissRequest = { exp = false }) {
                    // "All" stores an empty string, which the ifBlank above turns back into
                    // the filter label.
                    androidx.compose.material3.DropdownMenuItem(text = { Text("All") }, onClick = {
                        status.value = ""
                        exp = false
                    })
                    mod.filters.forEach { o ->
                        androidx.compose.material3.DropdownMenuItem(text = { Text(o) }, onClick = {
                            status.value = o
                            exp = false
                        })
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

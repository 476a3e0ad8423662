/*
 * Builds the filter form inside a panel: a search field bound to q, a row with From and To date
 * fields plus a clear button shown only when needed, and a hint when no date is set. Each change
 * callback is created once per call site and remembered, so the same object survives
 * recompositions. The callbacks only write to the three shared states. The form reads q, from and
 * to, so it recomposes whenever those states change.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ExpenseFormContent(
    q: MutableState<String>,
    from: MutableState<String>,
    to: MutableState<String>,
) {
    // The Column pads its content by 14 dp and spaces its children 10 dp apart, aligned to the
    // start edge.
    Column(Modifier.padding(14.dp), Arrangement.spacedBy(10.dp), Alignment.Start) {
        // remember creates the QueryChangeLambda on the first pass and reuses it afterwards.
        val onQueryChange = remember { QueryChangeLambda(q) }
        // Search field: placeholder and leading icon, default label
        OutlinedTextField(
            q.value, onQueryChange, Modifier.fillMaxWidth(),
            placeholder = { Text("Naam ya category dhoondein") },
            leadingIcon = { Icon(Icons.Rounded.Search, null) },
            singleLine = true, shape = RoundedCornerShape(18.dp), colors = fieldColors()
        )
        // The Row places From and To side by side, 8 dp apart and centred vertically. Each field
        // has weight 1f, so the two split the leftover width equally once the clear button has
        // taken its space.
        Row(Modifier, Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
            // The From and To callbacks are remembered in the same way as the query callback,
            // each in its own slot.
            val onFromChange = remember { FromChangeLambda(from) }
            DateField("From", from.value, onFromChange, Modifier.weight(1f))
            val onToChange = remember { ToChangeLambda(to) }
            DateField("To", to.value, onToChange, Modifier.weight(1f))
            // Clear button only while a date is set
            if (from.value.isNotBlank() || to.value.isNotBlank()) {
                // The clear callback is remembered inside the condition. When the button goes
                // away its slot is dropped, and a new ClearDatesLambda is stored the next time it
                // appears.
                val onClear = remember { ClearDatesLambda(from, to) }
                IconButton(onClear) { Icon(Icons.Rounded.Close, null) }
            }
        }
        // This is the inverse of the button's test. If from is blank and to is set, the button
        // shows and the hint does not. If both are blank, the hint shows and there is no button.
        // A value made only of spaces counts as blank.
        if (from.value.isBlank() && to.value.isBlank()) {
            // The hint uses the theme's labelSmall style and onSurfaceVariant color, so it follows
            // the current MaterialTheme.
            Text(
                "Showing the last 90 days. Pick a From date to see older entries.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/*
 * Renders one ledger entry as a row with three parts. The left column holds the date, an optional
 * note and the running balance. Two equal right-aligned columns follow, and only one of them shows
 * the amount, depending on gave.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

@Composable
internal fun LedgerEntryRow(
    gave: Boolean,
    amount: Double,
    entry: JsonObject,
    running: HashMap<String, Double>
) {
    // The balance is looked up by the entry's id in a precomputed map, and an id with no value
    // shows 0.0.
    val balance = running[entry.s("id")] ?: 0.0
    Row(
        Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A weight of 1.4 against the amount columns' 1 each gives this column 1.4/3.4 of the
        // row, about 41%.
        Column(Modifier.weight(1.4f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(shortDate(entry.s("date")), fontWeight = FontWeight.SemiBold)
            // Blank or whitespace-only notes are skipped, so no empty line is drawn.
            if (entry.s("note").isNotBlank()) {
                Text(entry.s("note"), color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, style = MaterialTheme.typography.bodySmall)
            }
            Text("Bal. ${rs(balance)}", color = balColor(balance), style = MaterialTheme.typography.labelSmall)
        }
        // A gave entry fills this red column and leaves the green one empty. The empty string
        // keeps each column's width so amounts stay aligned.
        Text(
            if (gave) rs(amount) else "",
            modifier = Modifier.weight(1f),
            color = KRed,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.End,
        )
        Text(
            if (!gave) rs(amount) else "",
            modifier = Modifier.weight(1f),
            color = KGreen,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.End,
        )
    }
}

/*
 * Adds one clickable row per service JSON object to a lazy list, showing its name and rupee rate.
 * Tapping a row passes that object to onPick and then closes the picker through onClose.
 */
package com.pelvabex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

/** Service picker list rows. */
internal fun LazyListScope.servicePickerRows(
    rows: List<JsonObject>,
    onPick: (JsonObject) -> Unit,
    onClose: () -> Unit,
) {
    // Each row is keyed by its id string, which Compose requires to be unique within the list.
    items(
        count = rows.size,
        key = { s(rows[it], "id") },
        contentType = { null },
    ) { idx ->
        val x = rows[idx]
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable {
                    // The selection is delivered before the picker is closed.
                    onPick(x)
                    onClose()
                }
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight makes the name take only the width left after the rate is measured, so the
            // rate is never squeezed out.
            Text(s(x, "name"), Modifier.weight(1f), fontWeight = FontWeight.SemiBold, maxLines = 2)
            Text("₹" + fmtNum(rateOf(x)), fontWeight = FontWeight.ExtraBold)
        }
    }
}

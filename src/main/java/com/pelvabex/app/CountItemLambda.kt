/*
 * Shows a header line that counts the rows. For title "Tasks" with 3 rows it reads "Tasks List (3
 * total)".
 */
package com.pelvabex.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

@Composable
internal fun CountItemLambda(
    mod: Mod,
    rows: List<JsonObject>
) {
    Text(mod.title + " List (" + rows.size + " total)", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

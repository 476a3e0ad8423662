/*
 * Shows a header line that counts the rows. The rows list is fixed at construction, so for title
 * "Tasks" with 3 rows it reads "Tasks List (3 total)".
 */
package com.pelvabex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class CountItemLambda(
    private val mod: Mod,
    private val rows: List<JsonObject>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope
    ) {
        Text(mod.title + " List (" + rows.size + " total)", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/*
 * Shows the empty-state placeholder for a module, using its icon and title.
 */
package com.pelvabex.app

import androidx.compose.runtime.Composable

@Composable
internal fun EmptyListItem(
    mod: Mod,
    texts: List<String>,
) {
    // texts needs at least three entries, or indexing throws; the third is quoted in the hint.
    EmptyState(mod.icon, "No ${mod.title} yet", "Tap \"${texts[2]}\" above to create one.")
}

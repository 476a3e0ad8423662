/*
 * Shows the module's empty state as a lazy-list item. For a title of "Tasks", the text reads "No
 * Tasks yet".
 */
package com.pelvabex.app

import androidx.compose.runtime.Composable

@Composable
internal fun EmptyItemLambda(
    mod: Mod
) {
    EmptyState(mod.icon, "No " + mod.title + " yet", "Tap the Add button below to create one.")
}

/*
 * Shows the module's empty state as a lazy-list item. For a title of "Tasks", the text reads "No
 * Tasks yet".
 */
package com.pelvabex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EmptyItemLambda(
    private val mod: Mod
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope
    ) {
        EmptyState(mod.icon, "No " + mod.title + " yet", "Tap the Add button below to create one.")
    }
}

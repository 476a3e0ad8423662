/*
 * Wraps the search-and-filter form in a full-width Panel so it can be a lazy-list item. It passes
 * the same five state holders straight through, so edits made in the form reach whoever owns them.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class GenericListItem(
    private val mod: Mod,
    private val q: MutableState<String>,
    private val status: MutableState<String>,
    private val from: MutableState<String>,
    private val to: MutableState<String>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope
    ) {
        Panel(Modifier.fillMaxWidth(), content = GenericListPanelLambda(mod, q, status, from, to))
    }
}

/*
 * Wraps the search-and-filter form in a full-width Panel so it can be a lazy-list item. It passes
 * the same five state holders straight through, so edits made in the form reach whoever owns them.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun GenericListItem(
    mod: Mod,
    q: MutableState<String>,
    status: MutableState<String>,
    from: MutableState<String>,
    to: MutableState<String>
) {
    Panel(Modifier.fillMaxWidth(), content = { GenericListPanelLambda(mod, q, status, from, to) })
}

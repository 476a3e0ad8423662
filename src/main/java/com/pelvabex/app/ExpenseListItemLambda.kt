/*
 * Lazy-list item that puts the search and date-filter form in a full-width Panel and passes q,
 * from and to through to an ExpenseFormContent. The states are handed on as the same instances, so
 * edits in the form reach whoever owns them.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.ExpenseListItemLambda(
    q: MutableState<String>,
    from: MutableState<String>,
    to: MutableState<String>,
) {
    Panel(Modifier.fillMaxWidth()) {
        ExpenseFormContent(q, from, to)
    }
}

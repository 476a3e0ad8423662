/*
 * Renders one expense row by its index in the list as a clickable panel, handing its row to the
 * edit and delete states.
 */
package com.pelvabex.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject

private class ExpenseItemContent(
    private val items: List<JsonObject>,
    private val edit: MutableState<JsonObject?>,
    private val del: MutableState<JsonObject?>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        // An empty or whitespace-only category is shown as "Other", so every row shows a label.
        val category = s(row, "category").ifBlank { "Other" }
        // A tap passes this row and the shared edit state to ExpenseRowEdit, while the row content
        // gets the delete state.
        Panel(modifier = Modifier.fillMaxWidth().clickable(onClick = ExpenseRowEdit(row, edit))) {
            ExpenseRowContent(category, row, del)
        }
    }

}

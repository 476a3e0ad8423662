/*
 * Renders one expense row by its index in the list as a clickable panel, handing its row to the
 * edit and delete states.
 */
package com.pelvabex.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

@Composable
private fun ExpenseItemContent(
    items: List<JsonObject>,
    edit: MutableState<JsonObject?>,
    del: MutableState<JsonObject?>,
    index: Int,
) {
    val row = items[index]
    // An empty or whitespace-only category is shown as "Other", so every row shows a label.
    val category = s(row, "category").ifBlank { "Other" }
    // A tap passes this row and the shared edit state to ExpenseRowEdit, while the row content
    // gets the delete state.
    Panel(modifier = Modifier.fillMaxWidth().clickable(onClick = ExpenseRowEdit(row, edit))) {
        ExpenseRowContent(category, row, del)
    }
}

/** Puts the tapped row into the edit state. */
private class ExpenseRowEdit(
    private val row: JsonObject,
    private val edit: MutableState<JsonObject?>,
) : () -> Unit {
    override fun invoke() {
        edit.value = row
    }
}

/** Category icon, title and category, amount, and a delete button that puts the row into del. */
@Composable
private fun ExpenseRowContent(category: String, row: JsonObject, del: MutableState<JsonObject?>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(catIcon(category), null, tint = catColor(category), modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(s(row, "title").ifBlank { category }, fontWeight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(category, style = MaterialTheme.typography.labelSmall)
        }
        Text("₹" + fmtNum(amtOf(row)), fontWeight = FontWeight.ExtraBold)
        IconButton(onClick = { del.value = row }) { Icon(Icons.Rounded.Delete, null, tint = MaterialTheme.colorScheme.error) }
    }
}

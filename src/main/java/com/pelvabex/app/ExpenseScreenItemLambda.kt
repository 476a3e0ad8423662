/*
 * Renders one lazy-list item: a full-width Panel whose body is an ExpenseEntryPanelContent built
 * from the eight captured values. The MutableState objects, the MutableIntState and the scope are
 * handed on as the same instances, so any write the panel makes to them is seen by the code that
 * created this item. Readers of those states then recompose.
 */
package com.pelvabex.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * This function reads none of its parameters itself; it passes all of them unchanged into the
 * panel content.
 */
@Composable
internal fun LazyItemScope.ExpenseScreenItemLambda(
    title: MutableState<String>,
    amt: MutableState<String>,
    date: MutableState<String>,
    cat: MutableState<String>,
    err: MutableState<String>,
    adding: MutableState<Boolean>,
    scope: CoroutineScope,
    reload: MutableIntState,
) {
    // The panel body holding the new-expense form
    Panel(Modifier.fillMaxWidth()) {
        ExpenseEntryPanelContent(title, amt, date, cat, err, adding, scope, reload)
    }
}

/**
 * The new-expense form with the same fields, checks and save as ExpenseScreen's add card. An
 * empty err shows no message.
 */
@Composable
internal fun ExpenseEntryPanelContent(
    title: MutableState<String>,
    amt: MutableState<String>,
    date: MutableState<String>,
    cat: MutableState<String>,
    err: MutableState<String>,
    adding: MutableState<Boolean>,
    scope: CoroutineScope,
    reload: MutableIntState,
) {
    OutlinedTextField(title.value, ExpenseTitleChange(title), label = { Text("Kharcha ka naam (jaise: Namkeen)") }, singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = fieldColors())
    OutlinedTextField(amt.value, ExpenseAmountChange(amt), label = { Text("Kitne paise (₹)") }, singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), colors = fieldColors())
    Dropdown("Kis cheez par (category)", cat.value, ExpCats, ExpenseCategoryChange(cat), Modifier.fillMaxWidth())
    DateField("Kis din ka", date.value, ExpenseDateChange(date), Modifier.fillMaxWidth())
    if (err.value.isNotEmpty()) Text(err.value, color = MaterialTheme.colorScheme.error)
    BigButton("Save Kar Dein", adding.value) {
        val v = amt.value.toDoubleOrNull() ?: 0.0
        if (title.value.isBlank()) { err.value = "Please enter what you spent on"; return@BigButton }
        if (v <= 0.0) { err.value = "Please enter the amount"; return@BigButton }
        if (!PlanState.canAdd("expenses")) { Paywall.limit("expenses"); return@BigButton }
        err.value = ""
        scope.launch {
            adding.value = true; val r = safe { saveExpense(v, title.value, cat.value, date.value) }; adding.value = false
            val handled = afterSave("expenses", true, r)
            if (r.success) { title.value = ""; amt.value = ""; reload.intValue++ } else if (!handled) err.value = r.message.orEmpty()
        }
    }
}

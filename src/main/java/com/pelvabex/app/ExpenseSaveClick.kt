/*
 * Click handler that validates the expense form, then saves it in a coroutine, reporting errors or
 * closing edit mode on success.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ExpenseSaveClick(
    private val scope: CoroutineScope,
    private val amount: MutableState<String>,
    private val title: MutableState<String>,
    private val error: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val row: JsonObject,
    private val category: MutableState<String>,
    private val date: MutableState<String>,
    private val note: MutableState<String>,
    private val edit: MutableState<JsonObject?>,
    private val reload: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // Text that does not parse as a number becomes 0.0, so "abc" fails the check below just
        // like an empty field.
        val value = amount.value.toDoubleOrNull() ?: 0.0
        // Zero and negative amounts are rejected, and so is a title of only spaces, before any
        // network call.
        if (title.value.isBlank() || value <= 0.0) {
            error.value = "Expense and amount are required"
            return
        }
        scope.launch {
            loading.value = true
            val result = safe {
                updateExpense(row["id"].asInt, value, title.value, category.value, date.value, note.value)
            }
            // Loading is cleared before the result is checked, so it resets whether the save
            // succeeded or failed.
            loading.value = false
            if (result.success) {
                edit.value = null
                // Incrementing the counter gives readers of reload a new value after a successful
                // save.
                reload.intValue = reload.intValue + 1
            } else {
                error.value = result.message.orEmpty()
            }
        }
    }
}

internal suspend fun updateExpense(
    id: Int, value: Double, title: String, category: String, date: String, note: String,
): ApiRes<JsonObject> =
    // The row's id goes with the request, so the same action serves editing, and title and note
    // are trimmed.
    Net.api.act("expenses", "save", mapOf(
        "id" to id.toString(),
        "title" to title.trim(),
        "amount" to f2(value),
        "category" to category,
        "exp_date" to date,
        "note" to note.trim()
    ))

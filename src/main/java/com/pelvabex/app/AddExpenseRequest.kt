/*
 * Sends a save request for a new expense from current form state and returns the API result.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private suspend fun addExpenseRequest(
    amount: Double,
    title: MutableState<String>,
    cat: MutableState<String>,
    date: MutableState<String>,
): ApiRes<JsonObject> =
    Net.api.act(
        "expenses",
        "save",
        mapOf(
            "title" to title.value.trim(),
            "amount" to f2(amount),
            "category" to cat.value,
            "exp_date" to date.value,
        ),
    )

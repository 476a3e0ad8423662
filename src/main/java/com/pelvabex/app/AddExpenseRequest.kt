/*
 * Sends a save request for a new expense from the add form's values and returns the API result.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

internal suspend fun saveExpense(
    amount: Double,
    title: String,
    cat: String,
    date: String,
): ApiRes<JsonObject> =
    Net.api.act(
        "expenses",
        "save",
        mapOf(
            "title" to title.trim(),
            "amount" to f2(amount),
            "category" to cat,
            "exp_date" to date,
        ),
    )

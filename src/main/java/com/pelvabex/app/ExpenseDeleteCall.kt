/*
 * Suspend call that asks the expenses API to delete a row, identified only by its id.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

private class ExpenseDeleteCall(
    private val row: JsonObject
) : suspend () -> ApiRes<JsonObject> {
    override suspend fun invoke(): ApiRes<JsonObject> {
        return deleteExpense(row["id"].asInt)
    }

}

internal suspend fun deleteExpense(id: Int): ApiRes<JsonObject> =
    Net.api.act(
        "expenses",
        "delete",
        mapOf("id" to id.toString())
    )

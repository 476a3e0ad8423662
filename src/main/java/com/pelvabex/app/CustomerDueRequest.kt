/*
 * Sends a set_due action with the customer id and the new due-date value, returning the API
 * response.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

class CustomerDueRequest(
    private val id: String,
    private val v: String
) {
    suspend operator fun invoke(): ApiRes<JsonObject> {
        return Net.api.khataAct("set_due", mapOf("id" to id, "due_date" to v))
    }
}

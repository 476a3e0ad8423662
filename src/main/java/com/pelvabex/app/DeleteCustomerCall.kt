/*
 * Sends the khataAct "delete_customer" request with the customer id as its only parameter.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

internal class DeleteCustomerCall(private val id: String) : suspend () -> ApiRes<JsonObject> {
    override suspend fun invoke(): ApiRes<JsonObject> =
        Net.api.khataAct("delete_customer", mapOf("id" to id))
}

/*
 * Fetches one customer's ledger entries from the khata API by id, suspending until it responds.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

class CustomerEntriesRequest(
    private val id: String
) {
    suspend operator fun invoke(): ApiRes<JsonObject> {
        return Net.api.khataEntries("entries", id)
    }
}

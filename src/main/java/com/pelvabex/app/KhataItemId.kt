/*
 * Maps a customer JSON object to its "id" value through s.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

internal object KhataItemId : (JsonObject) -> Any {
    override fun invoke(customer: JsonObject): Any = customer.s("id")
}

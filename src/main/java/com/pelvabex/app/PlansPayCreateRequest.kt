/*
 * Passes code and chosen to Net.api.payCreate and returns the backend response unchanged.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

/** Create payment request. */
class PlansPayCreateRequest(private val code: String, private val chosen: Int) {
    suspend fun send(): ApiRes<JsonObject> =
        Net.api.payCreate(code, chosen)
}

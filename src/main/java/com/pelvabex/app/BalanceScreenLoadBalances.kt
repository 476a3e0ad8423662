/*
 * Fetches the balance records as JSON objects, wrapped in ApiRes, through Net.api.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

internal suspend fun loadBalances(): ApiRes<List<JsonObject>> = Net.api.balances()

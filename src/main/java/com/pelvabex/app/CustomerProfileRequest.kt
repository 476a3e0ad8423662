/*
 * Fetches a customer profile as JSON by phone, suspending until the Net.api call returns.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

suspend fun customerProfileRequest(phone: String): ApiRes<JsonObject> = Net.api.customerProfile(phone)

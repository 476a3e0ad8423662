/*
 * Suspends while asking for the khata list, returning the ApiRes unchanged.
 */
package com.pelvabex.app

import com.google.gson.JsonObject

internal suspend fun khataListFetch(): ApiRes<JsonObject> = Net.api.khataList("list")

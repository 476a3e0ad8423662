/*
 * Sends the name and email held in Compose state to Net.api.saveProfile. It trims both values
 * first and returns the API response unchanged.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal suspend fun saveProfileRequest(
    name: MutableState<String>,
    email: MutableState<String>
): ApiRes<JsonObject> {
    return Net.api.saveProfile(name.value.trim(), email.value.trim())
}

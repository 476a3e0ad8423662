/*
 * Keeps the cached settings and an optional open key in Compose state, so composables that read
 * them recompose when they change.
 */
package com.pelvabex.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.gson.JsonObject

/** App-wide state backed by Compose snapshot state. */
object AppState {
    var settings by mutableStateOf(JsonObject())
    var open by mutableStateOf<String?>(null)
}

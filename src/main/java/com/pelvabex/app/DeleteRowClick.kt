/*
 * Click handler that stores the given row in delRow.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal fun DeleteRowClick(r: JsonObject, delRow: MutableState<JsonObject?>) = { delRow.value = r }

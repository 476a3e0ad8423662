/*
 * Click handler that clears delRow without deleting anything.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private fun ClearDelRow(delRow: MutableState<JsonObject?>) = { delRow.value = null }

/*
 * Stores its row into the shared viewRow state each time it is invoked.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class ViewRowAction(
    private val r: JsonObject,
    private val viewRow: MutableState<JsonObject?>
) : () -> Unit {
    override fun invoke() {
        viewRow.value = r
    }
}

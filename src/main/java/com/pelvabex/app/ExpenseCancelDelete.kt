/*
 * A no-argument callback that clears the held expense without deleting it or reloading.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class ExpenseCancelDelete(
    private val del: MutableState<JsonObject?>,
) : () -> Unit {
    override fun invoke() {
        del.value = null
    }
}

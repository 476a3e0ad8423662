/*
 * Keeps one customer object and, when invoked, stores that same object into openCust.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class KhataOpenCustomer(private val c: JsonObject, private val openCust: MutableState<JsonObject?>) : (() -> Unit) {
    override fun invoke() {
        openCust.value = c
    }
}

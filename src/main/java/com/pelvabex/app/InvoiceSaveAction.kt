/*
 * Builds an invoice payload from the form state and the filtered line items, sends it, then
 * reports the outcome through the shared state holders and callbacks. The loading flag goes up
 * before the request and comes down once it returns, before any callback runs. The result then
 * picks one path: the saved callback, an error message, or closing the form.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

import com.google.gson.Gson
import com.google.gson.JsonObject

class InvoiceSaveAction(
    private val clean: List<LineItem>,
    private val sub: Double,
    private val tax: Double,
    private val total: Double,
    private val row: JsonObject?,
    private val onSaved: () -> Unit,
    private val onClose: () -> Unit,
    private val loadingState: MutableState<Boolean>,
    private val customerState: MutableState<String>,
    private val customerMobileState: MutableState<String>,
    private val customerAddressState: MutableState<String>,
    private val paidState: MutableState<String>,
    private val statusState: MutableState<String>,
    private val errorState: MutableState<String>
) {
    suspend fun execute() {
        loadingState.value = true
        // Paid text that does not parse as a number, such as an empty field, is sent as 0.0. All
        // items go out as a single JSON string.
        val map = mutableMapOf(
            "customer" to customerState.value.trim(),
            "customer_mobile" to customerMobileState.value.trim(),
            "customer_address" to customerAddressState.value.trim(),
            "items" to Gson().toJson(clean),
            "subtotal" to f2(sub),
            "tax" to f2(tax),
            "total" to f2(total),
            "paid" to f2(paidState.value.toDoubleOrNull() ?: 0.0),
            "status" to statusState.value
        )
        // Existing rows are updated by id, new rows are created
        if (row != null) map["id"] = row.s("id")
        val res = safe { InvoiceSaveRequest(map).invoke() }
        loadingState.value = false
        val closeAfterSave = afterSave("invoices", row == null, res)
        // A successful save always runs onSaved. On failure the message is shown, unless afterSave
        // returns true, in which case the form closes.
        when {
            res.success -> onSaved()
            !closeAfterSave -> errorState.value = res.message.orEmpty()
            else -> onClose()
        }
    }
}

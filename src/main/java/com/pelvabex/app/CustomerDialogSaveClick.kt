/*
 * Checks the dialog's name and phone fields and, if they pass, saves the customer through the
 * khata API in a coroutine, with the shared loading flag raised for the request. A non-null
 * customer turns the save into an update by sending its id. Afterwards, success hands the returned
 * data to onSaved; otherwise afterSave's result decides whether to close the dialog or show the
 * server message.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CustomerDialogSaveClick(
    private val scope: CoroutineScope,
    private val name: MutableState<String>,
    private val err: MutableState<String?>,
    private val phone: MutableState<String>,
    private val customer: JsonObject?,
    private val onSaved: (JsonObject) -> Unit,
    private val onClose: () -> Unit,
    private val loading: MutableState<Boolean>,
    private val due: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // A blank or whitespace-only name stops here, before any network call, and leaves loading
        // untouched.
        if (name.value.isBlank()) {
            err.value = "Please enter the customer name"
            return
        }
        // The phone is optional, but if one is given it must have at least 10 digits.
        if (phone.value.isNotBlank() && phone.value.filter { it.isDigit() }.length < 10) {
            err.value = "Please enter a valid 10-digit mobile number"
            return
        }
        scope.launch {
            loading.value = true
            err.value = null
            val p = mutableMapOf("name" to name.value.trim(), "phone" to phone.value.trim(), "due_date" to due.value)
            if (customer != null) p["id"] = customer.s("id")
            val r = safe { Net.api.khataAct("save_customer", p) }
            loading.value = false
            // afterSave is called even when the save succeeded, but its result is only consulted
            // on failure.
            val after = afterSave("customers", customer == null, r)
            if (r.success) {
                onSaved(r.data!!)
            } else if (after) {
                onClose()
            } else {
                err.value = r.message
            }
        }
    }
}

/*
 * Asks the backend to create a payment while busy is true, then either saves the order id and
 * opens the returned URL or shows an error message.
 */
package com.pelvabex.app

import android.content.Context

import androidx.compose.runtime.MutableState

/** Get the payment URL from the backend and open it. */
class PlansPayFlow(
    private val ctx: Context,
    private val busy: MutableState<Boolean>,
    private val code: String,
    private val chosen: Int,
    private val msg: MutableState<String?>
) {
    suspend fun run() {
        busy.value = true
        val res = safe { PlansPayCreateRequest(code = code, chosen = chosen).send() }
        busy.value = false
        // A missing data object or payment_url becomes an empty string, and the check below treats
        // that as a failure.
        val url = res.data?.let { s(it, "payment_url") } ?: ""
        if (res.success && url.isNotBlank()) {
            Prefs.sp.edit().putString("pay_order", res.data?.let { s(it, "order_id") } ?: "").apply()
            msg.value = "Opening the payment page. Come back to the app after paying."
            openUrl(ctx, url)
        } else {
            // A fixed text is used when the backend gives no message.
            msg.value = res.message ?: "Could not start the payment"
        }
    }
}

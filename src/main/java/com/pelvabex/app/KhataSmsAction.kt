/*
 * Sends the reminder text by SMS, showing a toast instead when the phone is blank or nothing is
 * pending.
 */
package com.pelvabex.app

import android.content.Context
import android.widget.Toast

class KhataSmsAction(
    private val phone: String,
    private val ctx: Context,
    private val name: String,
    private val b: Double,
) : () -> Unit {
    /**
     * Like the WhatsApp action, phone is checked first; values of b at or below 0.004 are treated
     * as nothing pending.
     */
    override fun invoke() { if (phone.isBlank()) Toast.makeText(ctx, "Add a mobile number first", Toast.LENGTH_SHORT).show() else if (b <= 0.004) Toast.makeText(ctx, "Nothing is pending from this customer", Toast.LENGTH_SHORT).show() else sendSms(ctx, phone, reminderText(name, b)) }
}

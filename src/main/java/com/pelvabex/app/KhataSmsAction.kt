/*
 * Sends the reminder text by SMS, showing a toast instead when the phone is blank.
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
     * Unlike the WhatsApp action, b is not checked, so even a zero amount sends a message.
     */
    override fun invoke() { if (phone.isBlank()) Toast.makeText(ctx, "Add a mobile number first", Toast.LENGTH_SHORT).show() else sendSms(ctx, phone, reminderText(name, b)) }
}

/*
 * Opens a WhatsApp reminder for a customer, but shows a short toast instead when no phone is
 * stored or nothing is pending.
 */
package com.pelvabex.app

import android.content.Context
import android.widget.Toast

class KhataReminderAction(
    private val phone: String,
    private val ctx: Context,
    private val b: Double,
    private val name: String,
) : () -> Unit {
    /**
     * Phone is checked first; values of b at or below 0.004, e.g. 0.003, are treated as nothing
     * pending.
     */
    override fun invoke() { if (phone.isBlank()) Toast.makeText(ctx, "Add a mobile number first", Toast.LENGTH_SHORT).show() else if (b <= 0.004) Toast.makeText(ctx, "Nothing is pending from this customer", Toast.LENGTH_SHORT).show() else openWhatsApp(ctx, phone, reminderText(name, b)) }
}

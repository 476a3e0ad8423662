/*
 * Opens a WhatsApp reminder for a customer, but shows a short toast instead when no phone is
 * stored or nothing is pending.
 */
package com.pelvabex.app

import android.content.Context

class KhataReminderAction(
    private val phone: String,
    private val ctx: Context,
    private val b: Double,
    private val name: String,
) : () -> Unit {
    override fun invoke() { if (canRemind(ctx, phone, b)) openWhatsApp(ctx, phone, reminderText(name, b)) }
}

/*
 * Sends the reminder text by SMS, showing a toast instead when the phone is blank or nothing is
 * pending.
 */
package com.pelvabex.app

import android.content.Context

class KhataSmsAction(
    private val phone: String,
    private val ctx: Context,
    private val name: String,
    private val b: Double,
) : () -> Unit {
    override fun invoke() { if (canRemind(ctx, phone, b)) sendSms(ctx, phone, reminderText(name, b)) }
}

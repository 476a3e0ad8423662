/*
 * Starts dialing the stored phone number through dialNumber with the stored context.
 */
package com.pelvabex.app

import android.content.Context

class CustomerLedgerPhoneDial(
    private val ctx: Context,
    private val phone: String
) : () -> Unit {
    override fun invoke() {
        dialNumber(ctx, phone)
    }
}

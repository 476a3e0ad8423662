/*
 * Prints the customer's ledger by building HTML from name, phone, entries and b, then passing it
 * to printHtml.
 */
package com.pelvabex.app

import android.content.Context
import com.google.gson.JsonObject

class KhataLedgerPrintAction(
    private val ctx: Context,
    private val name: String,
    private val phone: String,
    private val entries: List<JsonObject>,
    private val b: Double,
) : () -> Unit {
    /**
     * The print job title is name prefixed with "Khata - ".
     */
    override fun invoke() { printHtml(ctx, "Khata - $name", ledgerHtml(name, phone, entries, b)) }
}

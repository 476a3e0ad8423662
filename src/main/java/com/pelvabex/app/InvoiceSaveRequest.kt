/*
 * Wraps an invoice field map and sends it as the invoices save action.
 */
package com.pelvabex.app

class InvoiceSaveRequest(private val map: Map<String, String>) {
    // Executes network action
    suspend operator fun invoke() = Net.api.act("invoices", "save", map)
}

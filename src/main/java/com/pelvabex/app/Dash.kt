/*
 * Dashboard summary data; every field has a zero or empty default, so Dash() gives a blank
 * summary.
 */
package com.pelvabex.app

data class Dash(
    val works: Int = 0,
    val completed: Int = 0,
    val pending: Int = 0,
    val income: String = "0",
    val transactions: Int = 0,
    val invoices: Int = 0,
    val invoice_total: String = "0",
    val months: List<Pt> = emptyList(),
    val recent: List<Rec> = emptyList(),
)

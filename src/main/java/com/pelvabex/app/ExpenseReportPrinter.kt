/*
 * Holds a context and expense rows as a no-argument function; each call passes expenseHtml(rows)
 * to printHtml.
 */
package com.pelvabex.app

import android.content.Context
import com.google.gson.JsonObject

internal class ExpenseReportPrinter(
    private val ctx: Context,
    private val rows: List<JsonObject>,
) : () -> Unit {
    override fun invoke() {
        printHtml(ctx, "Expense Report", expenseHtml(rows))
    }
}

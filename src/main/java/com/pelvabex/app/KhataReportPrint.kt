/*
 * A callback that renders the given entries and the get and give totals as an HTML report and
 * prints it.
 */
package com.pelvabex.app

import android.content.Context
import com.google.gson.JsonObject

internal class KhataReportPrint(
    private val ctx: Context,
    private val all: List<JsonObject>,
    private val get: Double,
    private val give: Double
) : () -> Unit {
    override fun invoke() {
        // The HTML is rebuilt on every invocation from the values captured at construction.
        printHtml(ctx, "Khata Report", khataReportHtml(all, get, give))
    }
}

/*
 * Fetches the report for the month in the state, which is read when send runs and turned into
 * year-month text by YearMonth.toString.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

import java.time.YearMonth

/** Load monthly report request */
class ReportRequest(private val month: MutableState<YearMonth>) {
    suspend fun send(): ApiRes<JsonObject> {
        return Net.api.report(month.value.toString())
    }
}

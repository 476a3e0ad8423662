/*
 * Writes the shown day's entries to a CSV file through exportCsv.
 */
package com.pelvabex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue

// Past entries first, then today's, under a Type/Label/Amount header.
internal fun exportBalanceDetailCsv(
    ctx: Context, pe: List<Entry>, te: List<Entry>, curState: MutableState<String>,
) {
    val cur by curState
    // The file name is balance_ followed by the current day string, and each row holds a Past or
    // Today tag, the entry's label and its amount.
    exportCsv(
        ctx, "balance_$cur", listOf("Type", "Label", "Amount"),
        pe.map { listOf("Past", it.label, it.amt) } + te.map { listOf("Today", it.label, it.amt) },
    )
}

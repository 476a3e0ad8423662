/*
 * Prints the current day's past and today entries as HTML built by dayHtml, titled Balance plus
 * the day string.
 */
package com.pelvabex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue

internal fun printBalanceDetail(
    ctx: Context, pe: List<Entry>, te: List<Entry>, curState: MutableState<String>,
) {
    val cur by curState
    printHtml(ctx, "Balance $cur", dayHtml(cur, pe, te))
}

/*
 * Moves the day state back one calendar day, rolling over month and year boundaries.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import java.time.LocalDate

internal fun prevBalanceDay(dayState: MutableState<String>) {
    var day by dayState
    // The day must be an ISO yyyy-MM-dd string, or LocalDate.parse throws.
    day = LocalDate.parse(day).minusDays(1).toString()
}

/*
 * Moves the day state forward one calendar day, rolling over month and year boundaries.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import java.time.LocalDate

internal fun nextBalanceDay(dayState: MutableState<String>) {
    var day by dayState
    // As in prevBalanceDay, a day string that is not ISO makes LocalDate.parse throw.
    day = LocalDate.parse(day).plusDays(1).toString()
}

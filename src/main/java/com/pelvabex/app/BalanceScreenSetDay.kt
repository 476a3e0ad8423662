/*
 * Stores the given string as the day without checking it, so prevBalanceDay and nextBalanceDay
 * will fail later if it is not ISO format.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal fun setBalanceDay(dayState: MutableState<String>, it: String) {
    var day by dayState
    day = it
}

/*
 * Stores the given string as the day without checking it, so prevBalanceDay and nextBalanceDay
 * will fail later if it is not ISO format.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal fun setBalanceDay(dayState: MutableState<String>, it: String) {
    dayState.value = it
}

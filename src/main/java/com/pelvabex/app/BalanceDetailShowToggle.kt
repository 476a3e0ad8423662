/*
 * Flips the shared show flag, so every reader of the state sees the new value.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal fun toggleBalanceDetailShow(showState: MutableState<Boolean>) {
    var show by showState
    show = !show
}

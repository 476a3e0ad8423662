/*
 * Hands the currently shown day string to the caller's onEdit callback.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue

internal fun editBalanceDetail(onEdit: (String) -> Unit, curState: MutableState<String>) {
    val cur by curState
    onEdit(cur)
}

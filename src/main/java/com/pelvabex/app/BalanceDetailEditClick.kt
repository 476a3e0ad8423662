/*
 * Hands the currently shown day string to the caller's onEdit callback.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal fun editBalanceDetail(onEdit: (String) -> Unit, curState: MutableState<String>) {
    onEdit(curState.value)
}

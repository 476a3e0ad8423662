/*
 * Stores the reminder toggle, which decides whether the save step checks times.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

private class RemindOnChanged(
    private val remindOnState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        remindOnState.value = it
    }
}

/*
 * Calls the shared verify routine with false as its second argument and lets it write any message
 * into the given state.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

/** Observer: when the app returns to the foreground, try to verify the pending payment. */
class PlansObsVerify(private val msg: MutableState<String?>) {
    suspend fun run() {
        verify(msg, false)
    }
}

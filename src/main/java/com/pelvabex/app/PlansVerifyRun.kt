/*
 * Calls verify with true as its second argument and keeps busy true only while that call runs.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

/** Run the verify call. */
class PlansVerifyRun(
    private val busy: MutableState<Boolean>,
    private val msg: MutableState<String?>
) {
    suspend fun run() {
        busy.value = true
        verify(msg, true)
        busy.value = false
    }
}

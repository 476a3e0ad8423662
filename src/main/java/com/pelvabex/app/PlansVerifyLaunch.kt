/*
 * Lets non-suspending callers start payment verification: each invoke launches a new coroutine in
 * the given scope, and that coroutine runs PlansVerifyRun with the shared busy and msg states.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Start the payment verification run. */
class PlansVerifyLaunch(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val msg: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            PlansVerifyRun(busy, msg).run()
        }
    }
}

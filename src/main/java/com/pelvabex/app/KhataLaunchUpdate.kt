/*
 * Turns a string callback into a fire-and-forget update launched on the supplied scope.
 */
package com.pelvabex.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class KhataLaunchUpdate(
    private val scope: CoroutineScope,
    private val changed: () -> Unit,
    private val id: String,
) : (String) -> Unit {
    /**
     * Each call starts a separate coroutine, so invoke returns before the update completes.
     */
    override fun invoke(v: String) { scope.launch { khataSafeUpdate(changed, id, v) } }
}

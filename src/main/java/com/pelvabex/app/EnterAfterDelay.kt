/*
 * Staggers item entrances by suspending before setting a shared flag.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Waits a delay staggered by index (capped at 8 steps), then marks the item shown. */
suspend fun enterAfterDelay(i: Int, shown: MutableState<Boolean>) {
    // Index 3 waits 135 ms; index 8 or above waits 360 ms.
    delay(i.coerceAtMost(8) * 45L)
    shown.value = true
}

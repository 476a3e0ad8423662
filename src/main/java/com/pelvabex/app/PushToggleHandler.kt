/*
 * A switch callback that writes the new push value to both the Compose state and Prefs.push, so
 * the two stay in step.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class PushToggleHandler(private val pushState: MutableState<Boolean>) :
    (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        pushState.value = enabled
        Prefs.push = enabled
    }
}

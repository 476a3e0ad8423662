/*
 * A switch callback that keeps the bio Compose state and Prefs.bio set to the same value.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class BioToggleHandler(private val bioState: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        bioState.value = enabled
        Prefs.bio = enabled
        // Enabling copies the current Prefs.token into Prefs.bt, and disabling clears Prefs.bt to
        // null.
        Prefs.bt = if (enabled) Prefs.token else null
    }
}

/*
 * Callback that sets the shared extra-screen state to the string profile.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class HomeScreenSetExtraProfile(private val extra : MutableState<String?>) : Function0<Unit> {
    override fun invoke() {
        extra.value = "profile"
    }
}

/*
 * Callback that passes both shared states and the profile string to openScreen.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class HomeScreenOpenProfile(
    private val extra : MutableState<String?>,
    private val menu : MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() = openScreen(extra, menu, "profile")
}

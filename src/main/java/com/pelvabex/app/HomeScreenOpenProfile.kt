/*
 * Callback that passes both shared states and the profile string to open.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class HomeScreenOpenProfile(
    private val extra : MutableState<String?>,
    private val menu : MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() = open(extra, menu, "profile")
}

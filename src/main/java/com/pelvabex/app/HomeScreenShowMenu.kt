/*
 * Callback that sets the shared menu flag to true, and nothing here resets it.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class HomeScreenShowMenu(private val menu : MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        menu.value = true
    }
}

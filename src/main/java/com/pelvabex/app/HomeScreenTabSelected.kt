/*
 * Tab-choice callback that clears any extra screen before it stores the new tab index, so the
 * chosen tab shows.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class HomeScreenTabSelected(
    private val extra : MutableState<String?>,
    private val tab : MutableIntState
) : Function1<Int, Unit> {
    override fun invoke(t : Int) {
        extra.value = null
        tab.intValue = t
    }
}

/*
 * Routes a navigation string to either the tab index or the extra state.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class HomeScreenTabOrExtra(
    private val tab : MutableIntState,
    private val extra : MutableState<String?>
) : Function1<String, Unit> {
    // A single character is a tab index, anything longer names an extra screen
    override fun invoke(go : String) {
        // "2" sets tab 2, while "12" and "" become extras. A single non-digit character makes
        // toInt throw.
        if (go.length == 1) tab.intValue = go.toInt() else extra.value = go
    }
}

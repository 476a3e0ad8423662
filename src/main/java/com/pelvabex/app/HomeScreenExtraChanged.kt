/*
 * Callback that stores whatever key it gets as the extra state, without checks.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class HomeScreenExtraChanged(private val extra : MutableState<String?>) : Function1<String, Unit> {
    override fun invoke(k : String) {
        extra.value = k
    }
}

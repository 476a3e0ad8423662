/*
 * To-date change callback that stores the typed string unchanged in the shared to state, so its
 * readers recompose.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class ToChangeLambda(
    private val to: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        to.value = value
    }
}

/*
 * From-date change callback that stores the typed string unchanged in the shared from state, so
 * its readers recompose.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class FromChangeLambda(
    private val from: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        from.value = value
    }
}

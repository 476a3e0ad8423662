/*
 * Resets both date filters to the empty string. In the form this hides the clear button and shows
 * the 90-day hint again.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class ClearDatesLambda(
    private val from: MutableState<String>,
    private val to: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        from.value = ""
        to.value = ""
    }
}

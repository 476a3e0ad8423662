/*
 * Copies each edit of the customer name field into its shared state holder.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

class CustomerNameChanged(
    private val customerState: MutableState<String>
): (String) -> Unit {
    override fun invoke(it: String) {
        customerState.value = it
    }
}

/*
 * Copies each edit of the customer mobile field into its shared state holder.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

class CustomerMobileChanged(
    private val customerMobileState: MutableState<String>
): (String) -> Unit {
    override fun invoke(it: String) {
        customerMobileState.value = it
    }
}

/*
 * Copies each edit of the customer address field into its shared state holder.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

class CustomerAddressChanged(
    private val customerAddressState: MutableState<String>
): (String) -> Unit {
    override fun invoke(it: String) {
        customerAddressState.value = it
    }
}

/*
 * Stores the edited amount text into its shared state, unparsed.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class ExpenseAmountChange(
    private val amount: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        amount.value = value
    }
}

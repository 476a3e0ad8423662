/*
 * Stores the chosen expense category into its shared state.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class ExpenseCategoryChange(
    private val category: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        category.value = value
    }
}

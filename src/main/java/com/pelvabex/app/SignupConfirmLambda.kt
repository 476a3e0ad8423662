/*
 * Callable that overwrites the held confirmation state with each string it receives, unvalidated.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class SignupConfirmLambda(
    private val confirmState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(confirm: String) {
        confirmState.value = confirm
    }
}

/*
 * Callable that overwrites the held state with each password string it receives.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal class SignupPassLambda(
    private val passState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(pass: String) {
        passState.value = pass
    }
}

/*
 * Text-field handler that writes the login mobile number into shared Compose state, so the field
 * never holds more than ten digits.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

class LoginMobileInput(private val mobileState: MutableState<String>) : (String) -> Unit {
    // Input longer than 10 characters is ignored; otherwise only the digits are kept.
    override fun invoke(v: String) {
        if (v.length <= 10) mobileState.value = v.filter(Char::isDigit)
    }
}

/*
 * Suspending OTP check that reads the email and code from state when called.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal suspend fun verifyOtpRequest(
    email: MutableState<String>,
    otp: MutableState<String>,
) = Net.api.verifyOtp(email.value, otp.value)

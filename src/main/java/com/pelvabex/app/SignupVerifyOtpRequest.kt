/*
 * Suspending OTP check that reads the email and code from state when called.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal suspend fun verifyOtpRequest(
    emailDelegate: MutableState<String>,
    otpDelegate: MutableState<String>,
) = Net.api.verifyOtp(emailDelegate.value, otpDelegate.value)

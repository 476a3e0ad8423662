/*
 * Suspending registration call built from four state values, read when invoked rather than
 * captured earlier.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal suspend fun registerRequest(
    nameDelegate: MutableState<String>,
    mobileDelegate: MutableState<String>,
    emailDelegate: MutableState<String>,
    passDelegate: MutableState<String>,
) = Net.api.register(nameDelegate.value.trim(), mobileDelegate.value, emailDelegate.value, passDelegate.value)

/*
 * Suspending registration call built from four state values, read when invoked rather than
 * captured earlier.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal suspend fun registerRequest(
    name: MutableState<String>,
    mobile: MutableState<String>,
    email: MutableState<String>,
    pass: MutableState<String>,
) = Net.api.register(name.value.trim(), mobile.value, email.value, pass.value)

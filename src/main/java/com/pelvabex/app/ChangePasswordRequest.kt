/*
 * Passes the old and new passwords to Net.api.changePassword as they are; unlike the profile
 * request, nothing is trimmed.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

internal suspend fun changePasswordRequest(
    old: MutableState<String>,
    nw: MutableState<String>
): ApiRes<String> = Net.api.changePassword(old.value, nw.value)

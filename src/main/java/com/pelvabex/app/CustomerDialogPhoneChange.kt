/*
 * Copies each edited phone string unchanged into the shared phone state; checking happens on save.
 */
package com.pelvabex.app

import androidx.compose.runtime.MutableState

class CustomerDialogPhoneChange(
    private val phone: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        phone.value = it
    }
}

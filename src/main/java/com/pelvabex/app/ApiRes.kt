/*
 * Wraps every server reply as a success flag, an optional message and a payload.
 */
package com.pelvabex.app

data class ApiRes<T>(val success: Boolean = false, val message: String? = null, val data: T? = null)
